/*
 * Passes the start and end of an animation to the opt-in request activity's error view as gesture
 * start and end calls, so the view responds for the whole animation. Repeats do nothing.
 */
package com.tallevio.mission;

import android.view.animation.Animation;

class RecipientOptInAnimationListener implements Animation.AnimationListener {
	final RecipientOptInRequestActivity activity;

	RecipientOptInAnimationListener(final RecipientOptInRequestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.errorView.onGestureStart();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		activity.errorView.onGestureEnd();
	}
}
