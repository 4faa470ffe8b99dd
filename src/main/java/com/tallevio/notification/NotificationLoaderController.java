/*
 * Drives one Android loader slot that fetches a single notification by id. create builds the
 * controller from an activity's loader manager and application context, stores the listener, and
 * only then builds the callbacks that carry that listener. load reuses the running loader when it
 * already serves the same id, and restarts it for a different id or when forced. getLoader checks
 * that the slot really holds a SingleNotificationLoader.
 */
package com.tallevio.notification;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

/**
 * Convenience class for loading notifications
 */
public class NotificationLoaderController {

    private final int loaderId;

    private final Context context;

    private final LoaderManager loaderManager;

    private NotificationListener listener;

    private SingleNotificationLoaderCallbacks callbacks;

    /**
     * Returns an instance of this class
     */
    public static NotificationLoaderController create(Activity activity, NotificationListener listener) {
        final NotificationLoaderController result = new NotificationLoaderController(
                activity.getApplicationContext(),
                activity.getLoaderManager());
        result.setListener(listener);
        // Must follow setListener, because the callbacks copy the listener when constructed; in
        // the other order they would hold null.
        result.initLoaderState();
        return result;
    }

    /* Constructors */

    private NotificationLoaderController(Context context, LoaderManager loaderManager) {
        // Defaults to loader id 9218 in the activity's loader manager.
        this(context, loaderManager, 9218);
    }

    private NotificationLoaderController(Context context, LoaderManager loaderManager, int loaderId) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    private void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    private void initLoaderState() {
        this.callbacks = new SingleNotificationLoaderCallbacks(this.context, this.listener);
    }

    public void load(String notificationId) {
        load(notificationId, false);
    }

    public void load(String notificationId, boolean forceRestart) {
        final SingleNotificationLoader loader = getLoader();

        final Bundle args = new Bundle();
        args.putString("notificationId", notificationId);

        // initLoader reuses an existing loader and its stored result; for example, loading id A
        // twice keeps the first loader, while loading B after A takes the restart path and queries
        // again.
        if(!forceRestart && (loader == null || notificationId.equals(loader.notificationId))) {
            loaderManager.initLoader(loaderId, args, callbacks);
        } else {
            loaderManager.restartLoader(loaderId, args, callbacks);
        }
    }

    /* Utilities */

    private SingleNotificationLoader getLoader() {
        final Loader loader = loaderManager.getLoader(loaderId);
        final SingleNotificationLoader notificationLoader;
        if(loader instanceof SingleNotificationLoader) {
            notificationLoader = (SingleNotificationLoader) loader;
        } else {
            if(loader != null) {
                // Any other loader type under this id fails fast instead of being cast.
                throw new IllegalStateException(String.format("Expected a SingleNotificationLoader class for loader ID %d, obtained a loader of class %s", loaderId, loader.getClass().getName()));
            }
            notificationLoader = null;
        }
        return notificationLoader;
    }

    /**
     * Returns true if a loader exists but has not delivered a result yet
     */
    public boolean isLoading() {
        final SingleNotificationLoader notificationLoader = getLoader();
        // False both when no loader exists and once any result, successful or not, has been
        // stored.
        return notificationLoader != null && notificationLoader.hasNoResult();
    }

}
