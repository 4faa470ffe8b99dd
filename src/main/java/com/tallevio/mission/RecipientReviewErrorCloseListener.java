/*
 * Click listener that reaches into a RecipientReviewMessengerActivity through its package-private
 * field and closes that activity's error box.
 */
package com.tallevio.mission;

import android.view.View;

class RecipientReviewErrorCloseListener implements View.OnClickListener {
	final RecipientReviewMessengerActivity activity;

	RecipientReviewErrorCloseListener(RecipientReviewMessengerActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Any click only hides the error box.
	 */
	@Override
	public void onClick(View v) {
		activity.hideErrorBox();
	}
}
