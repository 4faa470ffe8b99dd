/*
 * Handles the result of saving the user's location. An inactive-device error is reported at once
 * or scheduled through SessionHelper, and any other error is only logged.
 */
package com.tallevio.tracking;

import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.tallevio.user.SessionHelper;

import java.lang.ref.WeakReference;

class LocationSaveCallback implements SaveCallback {
    private final Context appContext;
    /**
     * Held weakly so that a pending save does not keep the service alive; the application context
     * is kept separately for the SessionHelper calls.
     */
    private final WeakReference<TrackingUserPlayService> serviceRef;

    LocationSaveCallback(TrackingUserPlayService service) {
        this.appContext = service.getApplicationContext();
        this.serviceRef = new WeakReference<TrackingUserPlayService>(service);
    }

    @Override
    public void done(ParseException e) {

        if(SessionHelper.isInactiveDeviceError(e)) {
            TrackingUserPlayService service = serviceRef.get();
            // A non-null listener means something is attached to the service, so the user is
            // notified at once; if the service is gone or has no listener, a notification is
            // scheduled instead.
            if(service != null && service.listener != null) {
                Log.i("SAPPUser", "Detected inactive device while updating location, listener attached, notify immediately");
                SessionHelper.notifyInactiveNow(appContext);

            }
            else {
                Log.i("SAPPUser", "Detected inactive device while updating location, scheduling for notification");
                SessionHelper.scheduleInactiveNotification(appContext);
            }
        }
        else if (e != null) {
            Log.w("SAPPTracking", "Saving device location failed", e);
        }
    }
}
