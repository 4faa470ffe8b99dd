/*
 * Connects NotificationActionsActivity to its loader. It creates a DefaultNotificationLoader on
 * the application context and routes each finished result to the activity: successful results go
 * to showResult and failed ones to showLoadError.
 */
package com.tallevio.notification;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

class NotificationLoaderCallbacks implements LoaderManager.LoaderCallbacks<NotificationLoadResult> {
  final NotificationActionsActivity activity;

  NotificationLoaderCallbacks(NotificationActionsActivity activity) {
    this.activity = activity;
  }

  public void deliverLoadResult(Loader<NotificationLoadResult> loader, NotificationLoadResult data) {
    // loaded is false for every failure, whether the cause is in error or in exception.
    if (data.loaded) {
      activity.showResult(data);
    } else {
      activity.showLoadError(data);
    }
  }


  @Override
  public Loader<NotificationLoadResult> onCreateLoader(int id, Bundle arguments) {
    // The loader gets the application context, so it holds no reference to the activity while it
    // is kept across configuration changes.
    return new DefaultNotificationLoader(activity.getApplicationContext());
  }

  @Override
  public void onLoadFinished(Loader<NotificationLoadResult> loader, NotificationLoadResult data) {
    deliverLoadResult(loader, data);
  }

  @Override
  public void onLoaderReset(Loader<NotificationLoadResult> loader) {

  }
}
