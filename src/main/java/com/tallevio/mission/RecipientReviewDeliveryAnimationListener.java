/*
 * Starts the review activity's mouth widget gesture when an animation starts. It ends the gesture
 * only if the activity still shows the DELIVERY_CONFIRMATION screen when the animation ends.
 * Repeats are ignored.
 */
package com.tallevio.mission;

import android.view.animation.Animation;

class RecipientReviewDeliveryAnimationListener implements Animation.AnimationListener {
	final RecipientReviewMessengerActivity activity;

	RecipientReviewDeliveryAnimationListener(
			RecipientReviewMessengerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.mouthWidget.onGestureStart();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (activity.screen == ReviewScreen.DELIVERY_CONFIRMATION) {
			activity.mouthWidget.onGestureEnd();
		}
	}
}
