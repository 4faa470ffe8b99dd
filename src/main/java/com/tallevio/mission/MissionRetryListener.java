/*
 * Retries loading the activity's message by its id, passing true, and only then hides the error
 * box.
 */
package com.tallevio.mission;

import android.view.View;

class MissionRetryListener implements View.OnClickListener {
	final MissionActivity activity;

	MissionRetryListener(MissionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.messageManager.loadMessage(activity.messageId,
				true);
		activity.hideErrorBox();
	}
}
