package com.tallevio.mission;

import android.os.CountDownTimer;

/**
 * Updates the countdown text on every tick and expires the mission when the time runs out.
 */
class RemainingTimeCountDownTimer extends CountDownTimer {
  final MissionActivity activity;

  RemainingTimeCountDownTimer(MissionActivity activity, long millisInFuture,
                              long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    final String remainingTime = MissionTimeFormatter.formatRemainingTime(
        activity.getApplicationContext(), millisUntilFinished);
    activity.timeRemainingText.setText(remainingTime);
    // The marker may not exist yet; when it does, its last-seen text is refreshed with each tick.
    if (activity.targetMarker != null) {
      activity.targetMarker.setLastSeen(activity.formatLastSeen());
      activity.targetMarker.refresh();
    }
  }

  @Override
  public void onFinish() {
    activity.expireMission();
  }
}
