/*
 * Reacts to every broadcast it receives by asking the homepage whether a mission is still active.
 * If none is, it finishes the activity; otherwise it refreshes the activity's state.
 */
package com.tallevio.mission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MissionStateReceiver extends BroadcastReceiver {

    final MissionHomepageActivity activity;

    MissionStateReceiver(MissionHomepageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When activity.checkActiveMission() returns false, the homepage finishes. Otherwise
        // refreshState runs again.
        if (!activity.checkActiveMission()) {
            activity.finish();
        } else {
            activity.refreshState();
        }
    }
}
