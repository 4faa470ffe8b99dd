/*
 * Resets the zoom views when a collapse animation ends or is cancelled. The thumbnail returns to
 * full opacity, the big box is hidden, the big image is moved to the stored bounds at scale one,
 * and both icons are set back to scale one.
 */
package com.tallevio.mission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.View;

class MissionCollapseAnimatorListener extends AnimatorListenerAdapter {
	final MissionActivity activity;
	final Rect bounds;

	MissionCollapseAnimatorListener(MissionActivity activity, Rect bounds) {
		this.activity = activity;
		this.bounds = bounds;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Clearing the shared currentAnimator field leaves the activity holding no reference to
		// the finished animator.
		activity.currentAnimator = null;

		// Restore the thumbnail and hide the big view
		activity.targetThumbnail.setAlpha(1f);
		activity.targetBigBox.setVisibility(View.INVISIBLE);

		// bounds is the rectangle passed in at construction; its left and top become the big
		// image's position.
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
	 * Cancel applies the same reset as end, so an interrupted collapse leaves the views in the
	 * state a finished one would.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
		activity.currentAnimator = null;

		activity.targetThumbnail.setAlpha(1f);
		activity.targetBigBox.setVisibility(View.INVISIBLE);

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
