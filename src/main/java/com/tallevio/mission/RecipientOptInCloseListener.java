package com.tallevio.mission;

import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.tallevio.notification.NotificationActionsActivity;

/**
 * Only when the activity was not started for a result is the notification actions intent passed to
 * TaskStackBuilder. The activity finishes in both cases.
 */
class RecipientOptInCloseListener implements View.OnClickListener {
	final RecipientOptInRequestActivity activity;

	RecipientOptInCloseListener(RecipientOptInRequestActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.getCallingActivity() == null) {
			TaskStackBuilder.create(
					activity.getApplicationContext())
					.addNextIntentWithParentStack(NotificationActionsActivity
							.createIntent(activity.getApplicationContext()))
					.startActivities();
		}
		activity.finish();
	}
}
