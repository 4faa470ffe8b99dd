/*
 * Ties an animation to messengerView.errorView. Animation start calls onGestureStart and animation
 * end calls onGestureEnd, while repeats are ignored, so each run brackets the error view with one
 * start and one end.
 */
package com.tallevio.message.views;

import android.view.animation.Animation;

class MessengerAnimationListener implements Animation.AnimationListener {

    final MessageChoseMessengerView messengerView;

    MessengerAnimationListener(MessageChoseMessengerView messengerView) {
        this.messengerView = messengerView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        messengerView.errorView.onGestureStart();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        messengerView.errorView.onGestureEnd();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
