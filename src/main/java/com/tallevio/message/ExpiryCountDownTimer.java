/*
 * Drives the remaining-time label of SenderScreenAssignedOrFloatedActivity. The CountDownTimer
 * base calls onTick at each interval with the milliseconds left, and both callbacks format that
 * value through MissionTimeFormatter into the activity's timeRemainingText.
 */
package com.tallevio.message;

import android.os.CountDownTimer;

import com.tallevio.mission.MissionTimeFormatter;

/**
 * Shows the time left on the sent confirmation, once a tick; at the end it shows 00:00.
 */
class ExpiryCountDownTimer extends CountDownTimer {
    final SenderScreenAssignedOrFloatedActivity activity;

    ExpiryCountDownTimer(SenderScreenAssignedOrFloatedActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        activity.timeRemainingText.setText(MissionTimeFormatter.formatRemainingTime(activity.getApplicationContext(), millisUntilFinished));
    }

    @Override
    public void onFinish() {
        // onFinish gets no milliseconds argument, so zero is passed explicitly to format the final
        // value.
        activity.timeRemainingText.setText(MissionTimeFormatter.formatRemainingTime(activity.getApplicationContext(), 0));
    }
}
