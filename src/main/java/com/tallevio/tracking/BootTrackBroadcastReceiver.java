/*
 * When the broadcast arrives, restarts tracking in the mode TrackingSettings picks and refreshes
 * the mission notification, but only for a user whose registration is complete on the installation
 * SessionHelper reports as current.
 */
package com.tallevio.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallevio.mission.MissionState;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.SessionHelper;

public class BootTrackBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        CurrentUser user = CurrentUser.get();
        if(user != null && user.isRegistrationComplete()
                && SessionHelper.isCurrentInstallation()) {

            TrackingSettings.getInstance(context).startTrackingIfEnabled();
            MissionState.from(context).updateNotification();
        }
    }

}
