/*
 * Pairs a location request with the PendingIntent that receives its updates, one per tracking
 * mode.
 */
package com.tallevio.tracking;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.LocationRequest;

interface LocationStrategy {
    LocationRequest createLocationRequest();

    PendingIntent getPendingIntent(Context context);
}
