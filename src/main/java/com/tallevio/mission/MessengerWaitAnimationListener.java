/*
 * Calls the wait-screen activity's error message view at the start and end of an animation,
 * through its gesture start and end hooks. Repeats are ignored.
 */
package com.tallevio.mission;

import android.view.animation.Animation;

class MessengerWaitAnimationListener implements Animation.AnimationListener {
	final MessengerScreenWaitOptInActivity activity;

	MessengerWaitAnimationListener(
			final MessengerScreenWaitOptInActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.errorMessageView.onGestureStart();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.errorMessageView.onGestureEnd();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
