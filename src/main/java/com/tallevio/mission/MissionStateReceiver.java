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
        // When activity.getActivity() returns false, the homepage finishes. Otherwise onSignUp
        // runs again.
        if (!activity.getActivity()) {
            activity.finish();
        } else {
            activity.onSignUp();
        }
    }
}
