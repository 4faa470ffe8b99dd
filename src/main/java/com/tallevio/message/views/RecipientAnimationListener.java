/*
 * Ties an animation to recipientView.errorView. Animation start calls onGestureStart and animation
 * end calls onGestureEnd, while repeats are ignored, so each run brackets the error view with one
 * start and one end.
 */
package com.tallevio.message.views;

import android.view.animation.Animation;

class RecipientAnimationListener implements Animation.AnimationListener {

    final MessageChoseRecipientView recipientView;

    RecipientAnimationListener(MessageChoseRecipientView recipientView) {
        this.recipientView = recipientView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        recipientView.errorView.onGestureStart();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        recipientView.errorView.onGestureEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
