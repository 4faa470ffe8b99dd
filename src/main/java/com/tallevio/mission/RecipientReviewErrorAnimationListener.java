/*
 * Passes the start and end of an animation to the review activity's error view as gesture start
 * and end calls. Repeats change nothing.
 */
package com.tallevio.mission;

import android.view.animation.Animation;

class RecipientReviewErrorAnimationListener implements Animation.AnimationListener {
	final RecipientReviewMessengerActivity activity;

	RecipientReviewErrorAnimationListener(
			final RecipientReviewMessengerActivity activity) {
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
