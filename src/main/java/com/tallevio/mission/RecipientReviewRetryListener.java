/*
 * Retries by reloading the notification for the activity's notification id, passing true, and only
 * then hides the error box.
 */
package com.tallevio.mission;

import android.view.View;

class RecipientReviewRetryListener implements View.OnClickListener {
	final RecipientReviewMessengerActivity activity;

	RecipientReviewRetryListener(RecipientReviewMessengerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.notificationLoader.load(activity.notificationId,
				true);
		activity.hideErrorBox();
	}
}
