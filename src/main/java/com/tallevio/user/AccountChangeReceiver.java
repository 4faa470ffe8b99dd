package com.tallevio.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by each screen while it is in front. When this device is found inactive, it checks
 * the session with the server and opens the screen that fits.
 */
public class AccountChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionHelper.handleSessionError(context);
    }
}
