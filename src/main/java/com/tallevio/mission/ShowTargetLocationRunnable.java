/*
 * Runs on the UI thread after a target location is stored. It enables the auto-position button
 * only when both the target and own locations are known, then calls updateMarkers(true).
 */
package com.tallevio.mission;

class ShowTargetLocationRunnable implements Runnable {

    final LocationFetchContinuation owner;

    ShowTargetLocationRunnable(LocationFetchContinuation owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.autoPositionButton.setEnabled(owner.activity.targetLocation != null && owner.activity.myLocation != null);
        owner.activity.updateMarkers(true);
    }
}
