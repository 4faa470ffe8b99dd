/*
 * Broadcast receiver that asks the held activity to refresh its DND state on every broadcast.
 */
package com.tallevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver {

    final SomebodyActivity activity;

    RefreshReceiver(SomebodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshDndState();
    }

}
