package com.tallevio.mission;

import android.view.View;

class MessengerWaitRetryListener implements View.OnClickListener {
	final MessengerScreenWaitOptInActivity activity;

	MessengerWaitRetryListener(MessengerScreenWaitOptInActivity activity) {
		this.activity = activity;
	}

	/**
	 * Retries the notification load when a notification id is known, and otherwise the
	 * mission lookup by message id.
	 */
	@Override
	public void onClick(View v) {
		activity.hideErrorView();
		if (activity.radNotificationId != null) {
			activity.notificationLoader.load(activity.radNotificationId,
					true);
		} else {
			activity.missionLookup.loadMessage(activity.messageId, true);
		}
	}
	
}
