/*
 * Retry button handler for the notification list's error view. A click reruns the activity's
 * refresh, which shows progress and restarts the loader.
 */
package com.tallevio.notification;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
  final NotificationActionsActivity activity;

  RetryClickListener(NotificationActionsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.onRefresh();
  }
}
