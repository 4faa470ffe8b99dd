package com.tallevio.mission;

import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.tallevio.notification.NotificationActionsActivity;

/**
 * Hands the actions intent to TaskStackBuilder only when there is no calling activity, then always
 * finishes.
 */
class RecipientReviewCloseListener implements View.OnClickListener {
	final RecipientReviewMessengerActivity activity;

	RecipientReviewCloseListener(RecipientReviewMessengerActivity activity) {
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
