/*
 * On click, hides the activity's error box through hideErrorBox. The clicked view is not used.
 */
package com.tallevio.mission;

import android.view.View;

class MissionErrorCloseListener implements View.OnClickListener {
	final MissionActivity activity;

	MissionErrorCloseListener(MissionActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.hideErrorBox();
	}
}
