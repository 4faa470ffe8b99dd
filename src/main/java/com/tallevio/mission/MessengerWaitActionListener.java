package com.tallevio.mission;

import android.view.View;

class MessengerWaitActionListener implements View.OnClickListener {
	final MessengerScreenWaitOptInActivity activity;

	MessengerWaitActionListener(MessengerScreenWaitOptInActivity activity) {
		this.activity = activity;
	}

	/**
	 * Retries with the recipient registration when a recipient id is known, and otherwise with the
	 * mission lookup by message id.
	 */
	@Override
	public void onClick(View v) {
		activity.hideErrorView();
		if (activity.recipientId != null) {
			activity.notificationRegistrar.load(activity.recipientId,
					true);
		} else {
			activity.missionLookup.loadMessage(activity.messageId, true);
		}
	}
	
}
