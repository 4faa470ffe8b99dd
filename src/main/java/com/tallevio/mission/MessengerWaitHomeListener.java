/*
 * On click, starts the activity built by DispatchActivity.createIntent from the wait-screen
 * activity's application context.
 */
package com.tallevio.mission;

import android.view.View;

import com.tallevio.DispatchActivity;

class MessengerWaitHomeListener implements View.OnClickListener {
	final MessengerScreenWaitOptInActivity activity;

	MessengerWaitHomeListener(MessengerScreenWaitOptInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(DispatchActivity.createIntent(activity
				.getApplicationContext()));
	}
}
