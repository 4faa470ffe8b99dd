/*
 * Posted to the UI thread by LocationFetchContinuation to mark the mission expired through the
 * continuation's activity.
 */
package com.tallevio.mission;

class ExpiredRunnable implements Runnable {
    final LocationFetchContinuation owner;

    ExpiredRunnable(LocationFetchContinuation owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.expireMission();
    }
}
