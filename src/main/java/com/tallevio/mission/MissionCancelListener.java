/*
 * When the dialog is cancelled, calls the activity's dismissDialog so the activity handles it.
 */
package com.tallevio.mission;

import android.content.DialogInterface;

class MissionCancelListener implements DialogInterface.OnCancelListener {
	final MissionActivity activity;

	MissionCancelListener(final MissionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface di) {
		activity.dismissDialog();
	}
}
