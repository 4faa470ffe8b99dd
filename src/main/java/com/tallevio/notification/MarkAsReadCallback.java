/*
 * Completion handler for saving a notification's read status. On success it sends the local
 * notification-changed broadcast so open lists reload; on failure it logs the notification id with
 * the Parse error code and message.
 */
package com.tallevio.notification;

import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.SaveCallback;

class MarkAsReadCallback implements SaveCallback {
  private final Context appContext;
  private final String notificationId;

  public MarkAsReadCallback(Context context, String notificationId) {
    // Only the application context is kept, so a save that finishes late holds no reference to an
    // activity.
    this.appContext = context.getApplicationContext();
    this.notificationId = notificationId;
  }

  @Override
  public void done(ParseException e) {
    if (e == null) {
      ParseNotification.broadcastChanged(appContext);
    } else {
      final String format = "Failed to mark Notification %s as read: (%d) %s";
      final String message = String.format(format,
          notificationId,
          e.getCode(),
          e.getMessage());
      Log.e("SAPPAppNotif", message);
    }
  }
}
