/*
 * Counts down a mission's remaining time for a MissionActivity. On every tick it rewrites the
 * activity's remaining-time text and, if a target marker exists, refreshes the marker's last-seen
 * snippet and reopens its info window. When the countdown ends it asks the activity to expire the
 * mission.
 */
package com.tallevio.mission;

import android.os.CountDownTimer;

class RemainingTimeCountDownTimer extends CountDownTimer {
  final MissionActivity activity;

  RemainingTimeCountDownTimer(MissionActivity activity, long millisInFuture,
                              long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    final CharSequence remainingTime = MissionTimeFormatter.formatRemainingTime(
        activity.getApplicationContext(), millisUntilFinished);
    activity.timeRemainingText.setText(remainingTime);
    if (activity.targetMarker != null) {
      activity.targetMarker.setSnippet(activity.formatLastSeen());
      activity.targetMarker.showInfoWindow();
    }
  }

  @Override
  public void onFinish() {
    activity.expireMission();
  }
}
