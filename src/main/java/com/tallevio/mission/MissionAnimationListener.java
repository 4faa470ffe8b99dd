/*
 * Starts the animated widget's gesture when an animation starts. It ends the gesture only if the
 * activity is in the COMPLETE_MISSION stage when the animation ends.
 */
package com.tallevio.mission;

import android.view.animation.Animation;

class MissionAnimationListener implements Animation.AnimationListener {
	final MissionActivity activity;

	MissionAnimationListener(MissionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.animatedWidget.onGestureStart();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (activity.state == MissionStage.COMPLETE_MISSION) {
			activity.animatedWidget.onGestureEnd();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
