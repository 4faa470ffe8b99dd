/*
 * Clears the showing flag on the recipient view when its show animation finishes; start, cancel
 * and repeat do nothing.
 */
package com.tallevio.message.views;

import android.animation.Animator;

class RecipientShowAnimatorListener implements Animator.AnimatorListener {

    /**
     * The flag is written straight into this view's field, so both classes share that state.
     */
    final MessageChoseRecipientView recipientView;

    RecipientShowAnimatorListener(MessageChoseRecipientView recipientView) {
        this.recipientView = recipientView;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * Animator also calls onAnimationEnd after a cancel, so showing is cleared either way.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        recipientView.showing = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

}
