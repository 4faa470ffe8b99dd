/*
 * Carries a failed connection result to the UI thread, where run passes it to the activity's
 * showResolution to show a dialog or start a resolution.
 */
package com.tallevio.tracking;

import com.google.android.gms.common.ConnectionResult;

class ConnectionFailedRunnable implements Runnable {
    final BaseTrackingActivity owner;
    final ConnectionResult result;

    ConnectionFailedRunnable(BaseTrackingActivity owner, ConnectionResult connectionResult) {
        this.owner = owner;
        this.result = connectionResult;
    }

    @Override
    public void run() {

        owner.showResolution(result);
    }
}
