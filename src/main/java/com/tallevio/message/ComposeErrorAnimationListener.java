package com.tallevio.message;

import android.view.animation.Animation;

/**
 * Passes the start and end of the error box's entry animation to the compose screen's errorView.
 */
class ComposeErrorAnimationListener implements Animation.AnimationListener {
    final ComposeMessageActivity activity;

    ComposeErrorAnimationListener(ComposeMessageActivity activity) {
        this.activity = activity;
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
    }
}
