/*
 * Countdown for the mission homepage. Each tick writes the remaining time, formatted by
 * MissionTimeFormatter, into the activity's timeRemainingText. When the countdown ends, the timer
 * calls finishWithExpired on the activity.
 */
package com.tallevio.mission;

import android.os.CountDownTimer;

class MissionCountdownTimer extends CountDownTimer {

    final MissionHomepageActivity activity;

    MissionCountdownTimer(MissionHomepageActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.timeRemainingText.setText(MissionTimeFormatter.formatRemainingTime(activity.getApplicationContext(), millisUntilFinished));
    }

    @Override
    public void onFinish() {
        activity.finishWithExpired();
    }
}
