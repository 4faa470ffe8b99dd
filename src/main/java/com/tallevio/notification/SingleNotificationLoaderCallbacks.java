/*
 * Connects the loader manager to a NotificationListener. It creates a SingleNotificationLoader for
 * the id in the arguments and turns each finished result into exactly one of three outcomes.
 */
package com.tallevio.notification;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import com.tallevio.user.SessionHelper;

/**
 * Implementation for the callbacks to bind the {@link SingleNotificationLoader}
 */
class SingleNotificationLoaderCallbacks implements LoaderManager.LoaderCallbacks<LoadResult> {

    private final Context context;

    private final NotificationListener listener;

    SingleNotificationLoaderCallbacks(Context context, NotificationListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
        // The key must match the one NotificationLoaderController.load puts into the bundle.
        final String notificationId = args.getString("notificationId");
        return new SingleNotificationLoader(context, notificationId);
    }

    @Override
    public void onLoadFinished(Loader<LoadResult> loader, LoadResult result) {
        deliverLoadResult(loader, result);
    }

    public void deliverLoadResult(Loader<LoadResult> loader, LoadResult result) {
        // A session error takes priority over everything, even a loaded cached result, and goes to
        // SessionHelper instead of the listener; otherwise a loaded result is reported as loaded
        // even if it also carries a network error.
        if (SessionHelper.isSessionError(result.error)) {
            SessionHelper.handleSessionError(context);
        } else if (result.loaded) {
            this.listener.onLoaded(result.notification, result.fromNetwork);
        } else {
            this.listener.onError(result.error);
        }
    }

    /**
     * Nothing to release, since no reference to the result is kept here.
     */
    @Override
    public void onLoaderReset(Loader<LoadResult> loader) {
    }
}
