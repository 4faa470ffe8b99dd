/*
 * Handles the back click on the message detail screen. If the screen was opened from a
 * notification or for a result, it just closes. Otherwise it builds a new task stack whose top
 * screen is chosen from the notification id and the viewer's role, starts it, then closes.
 */
package com.tallevio.message;

import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.tallevio.notification.NotificationActionsActivity;

class BackNavigationClickListener implements View.OnClickListener {
    final MessageDetailActivity activity;
    final MessageParticipant role;

    BackNavigationClickListener(MessageDetailActivity activity, MessageParticipant role) {
        this.activity = activity;
        this.role = role;
    }

    @Override
    public void onClick(View v) {
        // This branch covers screens opened from a notification or through startActivityForResult,
        // where getCallingActivity is non-null; finishing returns to the screen below.
        if (activity.fromNotification || activity.getCallingActivity() != null) {
            activity.finish();
        } else {
            // A notification id takes precedence over the role. Only SENDER leads to the outbox;
            // MESSENGER, RECIPIENT and NO_ONE all lead to the floating picker.
            if (activity.notificationId != null) {
                TaskStackBuilder.create(activity.getApplicationContext())
                        .addNextIntentWithParentStack(NotificationActionsActivity.createIntent(activity.getApplicationContext()))
                        .startActivities();
            } else if (role == MessageParticipant.SENDER) {
                TaskStackBuilder.create(activity.getApplicationContext())
                        .addNextIntentWithParentStack(OutboxActivity.createIntent(activity.getApplicationContext())).startActivities();
            } else {
                TaskStackBuilder.create(activity.getApplicationContext())
                        .addNextIntentWithParentStack(PickFloatingActivity.newIntent(activity.getApplicationContext())).startActivities();
            }
            // Finishing after startActivities keeps this detail screen out of the rebuilt stack.
            activity.finish();
        }
    }
}
