// Stand-in for Google Play services' ConnectionResult, because Google Play services cannot be had here.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * The outcome of a failed connection. The stand-in's client never fails to connect, so no
 * instance is ever made.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }

    public boolean hasResolution() {
        return false;
    }

    public int getErrorCode() {
        return SUCCESS;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("No resolution");
    }
}
