/*
 * Builds a high-accuracy request for a single fix, with timing and displacement from the one-shot
 * RemoteConfig values. Its own PendingIntent keeps it from replacing the continuous request.
 */
package com.tallevio.tracking;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationRequest;
import com.tallevio.RemoteConfig;

class OneShotLocationStrategy implements LocationStrategy {
    final TrackingUserPlayService service;

    OneShotLocationStrategy(TrackingUserPlayService service) {
        this.service = service;
    }

    @Override
    public LocationRequest createLocationRequest() {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(RemoteConfig.getTrackingOneShotIntervalSec() * 1000);
        request.setFastestInterval(RemoteConfig.getTrackingOneShotFastestIntervalSec() * 1000);
        request.setSmallestDisplacement(RemoteConfig.getTrackingOneShotSmallestDisplacementMeters());
        // The fused provider drops the request after the first update, so no removal call is
        // needed.
        request.setNumUpdates(1);
        return request;
    }

    @Override
    public PendingIntent getPendingIntent(Context context) {
        return TrackingUserPlayService.getOneShotPendingIntent(context);
    }
}
