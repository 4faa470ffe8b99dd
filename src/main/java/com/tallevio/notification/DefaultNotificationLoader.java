/*
 * Configures the notification loader for the notification list screen. It bypasses the Parse query
 * cache and asks for notifications whose status is sent, received or read and whose type is one of
 * six codes, ordered by creation time.
 */
package com.tallevio.notification;

import android.content.Context;

import com.parse.ParseQuery;

import java.util.Arrays;
import java.util.List;

class DefaultNotificationLoader extends NotificationLoader {
  public DefaultNotificationLoader(Context context) {
    super(context);
  }

  @Override
  protected ParseQuery.CachePolicy getCachePolicy() {
    // IGNORE_CACHE sends every load to the network, so a refresh never returns cached results.
    return ParseQuery.CachePolicy.IGNORE_CACHE;
  }

  @Override
  protected List<String> getStatuses() {
    return Arrays.<String>asList(NotificationStatus.sent.name(), NotificationStatus.received.name()
        , NotificationStatus.read.name()
    );
  }

  @Override
  protected List<String> getTypes() {
    return Arrays.<String>asList(
        NotificationType.mar.name(),
        NotificationType.mam.name(),
        NotificationType.mrm.name(),
        NotificationType.rfr.name(),
        NotificationType.sft.name(),
        NotificationType.mcn.name()
    );
  }

  @Override
  protected String getOrderField() {
    return "createdAt";
  }
}
