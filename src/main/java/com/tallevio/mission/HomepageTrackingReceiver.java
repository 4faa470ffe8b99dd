/*
 * Broadcast receiver that calls syncDndSwitch on the homepage activity for every broadcast it
 * gets, without reading the intent's action or extras.
 */
package com.tallevio.mission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HomepageTrackingReceiver extends BroadcastReceiver {

    final MissionHomepageActivity activity;

    HomepageTrackingReceiver(MissionHomepageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.syncDndSwitch();
    }
}
