package com.tallevio.message;

import android.view.animation.Animation;

/**
 * Shows errorView when the animation starts and hides it when the animation ends; repeats leave it
 * shown.
 */
class MessageAnimationListener implements Animation.AnimationListener {
    final MessageDetailActivity activity;

    MessageAnimationListener(MessageDetailActivity messageDetailActivity) {
        activity =  messageDetailActivity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.errorView.show();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.errorView.hide();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // nothing to do
    }
}
