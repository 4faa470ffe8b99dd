/*
 * Click handler bound to one list row. It forwards the row's position and notification to the
 * adapter's item listener, which on the list screen is
 * NotificationActionsActivity.onActionClicked.
 */
package com.tallevio.notification;

import android.view.View;

class NotificationClickListener
    implements View.OnClickListener {

  final NotificationAdapter adapter;
  private final ParseNotification notification;
  private final int position;

  NotificationClickListener(final NotificationAdapter adapter,
                            final int position,
                            final ParseNotification notification) {
    this.adapter = adapter;
    this.position = position;
    this.notification = notification;
  }

  @Override
  public void onClick(View v) {
    // The listener is read at click time, so it must be set on the adapter before any row is
    // clicked.
    adapter.listener.onActionClicked(position, notification);
  }
}
