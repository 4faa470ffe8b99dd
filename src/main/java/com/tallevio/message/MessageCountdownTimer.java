/*
 * Drives a countdown on the message detail screen. Each tick passes the remaining milliseconds to
 * the activity to refresh the header text, and finishing hands control to the activity's
 * cancelCountdown.
 */
package com.tallevio.message;

import android.os.CountDownTimer;

class MessageCountdownTimer extends CountDownTimer {
    final MessageDetailActivity activity;

    MessageCountdownTimer(MessageDetailActivity messageDetailActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity =  messageDetailActivity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.updateCountdownText(activity.messageHeader, millisUntilFinished);
    }

    @Override
    public void onFinish() {
        activity.cancelCountdown();
    }
}
