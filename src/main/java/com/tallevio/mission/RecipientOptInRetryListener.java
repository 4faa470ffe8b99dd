/*
 * Retries after an error. Without a loaded notification, it sets the schedule flag that matches
 * whether the user is opting in or out, shows progress and reloads the notification. With a
 * notification already loaded, it confirms the opt-in or opt-out directly.
 */
package com.tallevio.mission;

import android.view.View;

class RecipientOptInRetryListener implements View.OnClickListener {
	final RecipientOptInRequestActivity activity;

	RecipientOptInRetryListener(RecipientOptInRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideErrorBox();
		if (activity.notification == null) {
			if (activity.optingIn)
				activity.scheduleOptIn = true;
			else
				activity.scheduleOptOut = true;
			activity.showProgress();
			activity.optInLoader.load(activity.notificationId, true);
		} else {
			if (activity.optingIn) {
				activity.confirmOptIn();
			} else {
				activity.confirmOptOut();
			}
		}
	}
}
