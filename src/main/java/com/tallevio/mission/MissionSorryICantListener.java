/*
 * On click, if the check box is ticked, stores false for confirmDismissMission in AppPreferences.
 * It then dismisses the mission whether or not the box is ticked.
 */
package com.tallevio.mission;

import android.view.View;
import android.widget.CheckBox;

import com.tallevio.AppPreferences;

class MissionSorryICantListener implements View.OnClickListener {
	final MissionActivity activity;
	final CheckBox checkBox;

	MissionSorryICantListener(MissionActivity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(View v) {
		if (checkBox.isChecked())
			AppPreferences.getInstance(activity.getApplicationContext())
					.setConfirmDismissMission(false);
		activity.dismissMission();
	}
}
