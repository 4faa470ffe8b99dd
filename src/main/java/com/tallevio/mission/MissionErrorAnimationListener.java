/*
 * Passes an animation's start and end to the activity's error view as onGestureStart and
 * onGestureEnd, so the view's gesture state follows the animation; repeats are ignored.
 */
package com.tallevio.mission;

import android.view.animation.Animation;

class MissionErrorAnimationListener implements Animation.AnimationListener {
	final MissionActivity activity;

	MissionErrorAnimationListener(final MissionActivity activity) {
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
