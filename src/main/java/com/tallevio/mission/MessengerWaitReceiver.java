/*
 * On any broadcast it receives, asks the wait-screen activity to route again through routeByState.
 * The contents of the intent are not read.
 */
package com.tallevio.mission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MessengerWaitReceiver extends BroadcastReceiver {
	final MessengerScreenWaitOptInActivity activity;

	MessengerWaitReceiver(MessengerScreenWaitOptInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.routeByState();
	}
}
