/*
 * Reacts to the local notification-changed broadcast for NotificationActionsActivity. It redraws
 * the current rows at once and flags loader 7772 as changed, which makes a started loader query
 * again.
 */
package com.tallevio.notification;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;

class NotificationChangeReceiver extends BroadcastReceiver {
  final NotificationActionsActivity activity;

  NotificationChangeReceiver(NotificationActionsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    activity.adapter.notifyDataSetChanged();
    final LoaderManager loaderManager = activity.getLoaderManager();
    final Loader loader = loaderManager.getLoader(7772);
    // getLoader returns null when no loader with that id exists, so the call is skipped in that
    // case.
    if (loader != null) {
      loader.onContentChanged();
    }
  }
}
