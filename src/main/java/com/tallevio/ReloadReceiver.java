/*
 * Broadcast receiver that restarts the held activity's loader each time a broadcast arrives.
 */
package com.tallevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {

    final SomebodyActivity activity;

    ReloadReceiver(SomebodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.restartLoader();
    }

}
