package com.tallevio.mission;

import android.view.View;

class MissionSendListener implements View.OnClickListener {
	final MissionActivity activity;

	MissionSendListener(MissionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.messageManager.loadMessage(activity.messageId,
				true);
		activity.hideErrorBox();
	}
}
