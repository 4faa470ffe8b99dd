/*
 * When the dialog is dismissed, calls the activity's dismissDialog, the same handling the cancel
 * listener uses.
 */
package com.tallevio.mission;

import android.content.DialogInterface;

class MissionDismissListener implements DialogInterface.OnDismissListener {
	final MissionActivity activity;

	MissionDismissListener(final MissionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface di) {
		activity.dismissDialog();
	}
}
