/*
 * Builds the high-accuracy location request used while fine tracking is on, with its timing and
 * displacement read from RemoteConfig, and sends updates to the service's location-update
 * PendingIntent.
 */
package com.tallevio.tracking;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationRequest;
import com.tallevio.RemoteConfig;

class ActiveLocationStrategy implements LocationStrategy {
    final TrackingUserPlayService service;

    ActiveLocationStrategy(TrackingUserPlayService service) {
        this.service = service;
    }

    @Override
    public LocationRequest createLocationRequest() {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // RemoteConfig gives seconds and LocationRequest takes milliseconds, so a value of 30
        // becomes 30000.
        request.setInterval(RemoteConfig.getTrackingActiveIntervalSec() * 1000);
        request.setFastestInterval(RemoteConfig.getTrackingActiveFastestIntervalSec() * 1000);
        request.setSmallestDisplacement(RemoteConfig.getTrackingActiveSmallestDisplacementMeters());
        return request;
    }

    @Override
    public PendingIntent getPendingIntent(Context context) {
        return TrackingUserPlayService.getLocationUpdatePendingIntent(context);
    }
}
