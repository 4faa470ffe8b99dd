package com.tallevio.mission;

import android.support.v4.app.TaskStackBuilder;
import android.view.View;

import com.tallevio.notification.NotificationActionsActivity;

/**
 * Same as the close listener: the actions intent goes to TaskStackBuilder only without a calling
 * activity, then the activity finishes.
 */
class RecipientOptInDismissListener implements View.OnClickListener {
	final RecipientOptInRequestActivity activity;

	RecipientOptInDismissListener(RecipientOptInRequestActivity activity) {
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
