/*
 * Posted to the UI thread by LocationFetchContinuation to abort the mission through the
 * continuation's activity.
 */
package com.tallevio.mission;

class AbortMissionRunnable implements Runnable {
    final LocationFetchContinuation owner;

    AbortMissionRunnable(LocationFetchContinuation owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.abortMission();
    }
}
