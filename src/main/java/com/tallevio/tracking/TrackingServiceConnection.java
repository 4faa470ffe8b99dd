/*
 * Links the activity to the bound service. On connect it takes the service from the
 * TrackingBinder, marks it bound and runs bindTracking; on disconnect it clears the flag and calls
 * the activity's hook.
 */
package com.tallevio.tracking;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class TrackingServiceConnection implements ServiceConnection {

    final BaseTrackingActivity owner;

    TrackingServiceConnection(BaseTrackingActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // The service's onBind returns a TrackingBinder, so this cast matches the local binding.
        TrackingBinder binder = (TrackingBinder) service;
        owner.service = binder.getService();
        owner.bound = true;
        owner.bindTracking();

    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        owner.bound = false;
        owner.onServiceDisconnected();
    }
}
