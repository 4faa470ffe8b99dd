package com.tallevio.message;

import android.view.animation.Animation;

/**
 * Hides errorView's mouth when the animation starts and plays it when the animation ends; repeats
 * change nothing.
 */
class MessageAnimationListener implements Animation.AnimationListener {
    final MessageDetailActivity activity;

    MessageAnimationListener(MessageDetailActivity messageDetailActivity) {
        activity =  messageDetailActivity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.errorView.onGestureStart();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.errorView.onGestureEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // nothing to do
    }
}
