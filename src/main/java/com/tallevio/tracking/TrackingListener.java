/*
 * Callbacks from the tracking service to an attached activity, telling it whether the Play
 * services connection succeeded or failed.
 */
package com.tallevio.tracking;

import com.google.android.gms.common.ConnectionResult;

public interface TrackingListener {

    void onTrackingConnected();

    void onConnectionFailed(ConnectionResult connectionResult);
}
