package com.tallevio.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

public class AnimationDrawableUtils {
    /**
     * Starts a one-shot animation and runs the completion action
     * once the summed duration of its frames has passed.
     *
     * @param animatable drawable to run animation on
     * @param completionAction action to run when animation is finished
     * @throws IllegalArgumentException if the animation is not one-shot
     */
    public static final void startWithEndAction(AnimationDrawable animatable, Runnable completionAction) {
        // A looping animation never ends, so no completion time exists.
        if (!animatable.isOneShot()) {
            throw new IllegalArgumentException("Animation drawable is not one-shot, can't apply end action");
        }

        int animDuration = 0;
        // Example: frames of 100, 100 and 50 ms give 250 ms.
        for (int i = 0; i < animatable.getNumberOfFrames(); i++) {
            animDuration += animatable.getDuration(i);
        }

        // The main looper runs the completion action on the UI thread whatever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        animatable.start();
        // The delay is timed from start and is not tied to the drawable actually finishing or
        // being stopped.
        handler.postDelayed(completionAction, animDuration);
    }
}
