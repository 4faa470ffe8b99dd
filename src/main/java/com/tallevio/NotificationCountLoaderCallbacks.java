/*
 * Loader callbacks that create the count loader and pass its result to the activity. A loaded
 * result sets the pending count to the list size, and a failed one logs any exception and
 * refreshes the badge without a new count.
 */
package com.tallevio;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

import com.tallevio.notification.NotificationLoadResult;

class NotificationCountLoaderCallbacks implements LoaderManager.LoaderCallbacks<NotificationLoadResult> {

    final SomebodyActivity activity;

    NotificationCountLoaderCallbacks(SomebodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader<NotificationLoadResult> loader, NotificationLoadResult data) {
        handleNotifications(loader, data);
    }

    @Override
    public Loader<NotificationLoadResult> onCreateLoader(int id, Bundle args) {
        // The application context keeps the loader from holding a reference to the activity.
        return new NotificationCountLoader(activity.getApplicationContext());
    }

    @Override
    public void onLoaderReset(Loader<NotificationLoadResult> loader) {

    }

    public void handleNotifications(Loader<NotificationLoadResult> loader, NotificationLoadResult result) {
        // A loaded result is assumed to carry a non-null notifications list.
        if (result.loaded) {
            activity.setPendingCount(result.notifications.size());

        } else {

            if (result.exception != null) {
                Log.w("SAPPAppNotif", "Failed to get notifications list for count", result.exception);
            }

            activity.refreshBadge();
        }
    }

}
