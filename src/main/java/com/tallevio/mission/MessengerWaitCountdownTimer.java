/*
 * Counts down on the wait-screen activity and writes the remaining time, formatted by
 * MissionTimeFormatter, into the activity's time text on every tick.
 */
package com.tallevio.mission;

import android.os.CountDownTimer;

class MessengerWaitCountdownTimer extends CountDownTimer {
	final MessengerScreenWaitOptInActivity activity;

	MessengerWaitCountdownTimer(MessengerScreenWaitOptInActivity activity,
			final long millisInFuture, final long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		activity.timeRemainingText.setText(MissionTimeFormatter
				.formatRemainingTime(activity.getApplicationContext(),
						millisUntilFinished));
	}

	/**
	 * Writes zero explicitly, because the last tick can arrive before the timer has reached zero.
	 */
	@Override
	public void onFinish() {
		activity.timeRemainingText.setText(MissionTimeFormatter
				.formatRemainingTime(activity.getApplicationContext(), 0L));
	}
}
