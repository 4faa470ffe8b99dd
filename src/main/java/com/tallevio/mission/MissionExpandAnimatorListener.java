/*
 * Settles the views when an expand animation ends or is cancelled. The thumbnail box is hidden,
 * the thumbnail is shown at full opacity, the big image is placed at the stored bounds at scale
 * one, and both icons are set back to scale one.
 */
package com.tallevio.mission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.View;

class MissionExpandAnimatorListener extends AnimatorListenerAdapter {
	final MissionActivity activity;
	final Rect bounds;

	MissionExpandAnimatorListener(MissionActivity activity, Rect bounds) {
		this.activity = activity;
		this.bounds = bounds;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The shared currentAnimator field is cleared first, so the activity no longer refers to
		// the finished animator.
		activity.currentAnimator = null;

		// Unlike the collapse listener, this hides the thumbnail box and leaves the big box's
		// visibility as it is.
		activity.targetThumbBox.setVisibility(View.INVISIBLE);
		activity.targetThumbnail.setVisibility(View.VISIBLE);
		activity.targetThumbnail.setAlpha(1f);

		activity.targetBigImage.setX(bounds.left);
		activity.targetBigImage.setY(bounds.top);
		activity.targetBigImage.setScaleX(1f);
		activity.targetBigImage.setScaleY(1f);

		// Restore the magnify and close icons
		activity.thumbnailMagnifyIcon.setScaleX(1);
		activity.thumbnailMagnifyIcon.setScaleY(1);
		activity.bigCloseIcon.setScaleX(1);
		activity.bigCloseIcon.setScaleY(1);
	}

	/**
	 * Cancel repeats the end steps, so an interrupted expand settles in the same final state.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
		activity.currentAnimator = null;

		activity.targetThumbBox.setVisibility(View.INVISIBLE);
		activity.targetThumbnail.setVisibility(View.VISIBLE);
		activity.targetThumbnail.setAlpha(1f);

		activity.targetBigImage.setX(bounds.left);
		activity.targetBigImage.setY(bounds.top);
		activity.targetBigImage.setScaleX(1f);
		activity.targetBigImage.setScaleY(1f);

		// Restore the magnify and close icons
		activity.thumbnailMagnifyIcon.setScaleX(1);
		activity.thumbnailMagnifyIcon.setScaleY(1);
		activity.bigCloseIcon.setScaleX(1);
		activity.bigCloseIcon.setScaleY(1);
	}
}
