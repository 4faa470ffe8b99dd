/*
 * Broadcast receiver that finishes the held activity when, on receipt, its redirectIfNeeded()
 * returns true.
 */
package com.tallevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishReceiver extends BroadcastReceiver {

    final SomebodyActivity activity;

    FinishReceiver(SomebodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.redirectIfNeeded()) {
            activity.finish();
        }
    }

}
