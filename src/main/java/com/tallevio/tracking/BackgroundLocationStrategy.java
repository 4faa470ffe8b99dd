/*
 * Builds the balanced-power location request used when fine tracking is off, with its timing and
 * displacement read from the background RemoteConfig values. Updates go to the same PendingIntent
 * as active tracking, so registering either mode replaces the other.
 */
package com.tallevio.tracking;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationRequest;
import com.tallevio.RemoteConfig;

class BackgroundLocationStrategy implements LocationStrategy {
    final TrackingUserPlayService service;

    BackgroundLocationStrategy(TrackingUserPlayService service) {
        this.service = service;
    }

    @Override
    public LocationRequest createLocationRequest() {
        LocationRequest request = LocationRequest.create();
        // Balanced power gives up some accuracy to save battery, unlike the active strategy's
        // high-accuracy priority.
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        request.setInterval(RemoteConfig.getTrackingBackgroundIntervalSec() * 1000);
        request.setFastestInterval(RemoteConfig.getTrackingBackgroundFastestIntervalSec() * 1000);
        request.setSmallestDisplacement(RemoteConfig.getTrackingBackgroundSmallestDisplacementMeters());
        return request;
    }

    @Override
    public PendingIntent getPendingIntent(Context context) {
        return TrackingUserPlayService.getLocationUpdatePendingIntent(context);
    }
}
