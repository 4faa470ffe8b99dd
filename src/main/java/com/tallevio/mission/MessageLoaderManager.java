/*
 * Wraps an activity's LoaderManager to load one message by ID through a single MessageLoader kept
 * under a fixed loader ID. create builds it from the activity's application context and
 * LoaderManager, stores the callback, then wraps that callback in MessageLoaderCallbacks, which is
 * passed to every initLoader and restartLoader call. loadMessage decides whether to reuse or
 * restart the loader, and isLoading reports whether the current loader still lacks a result.
 */
package com.tallevio.mission;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

public class MessageLoaderManager {

    public static MessageLoaderManager create(Activity parent, MessageLoadCallback callback) {
        MessageLoaderManager result = new MessageLoaderManager(
                parent.getApplicationContext(),
                parent.getLoaderManager());
        // The listener must be set before createCallbacks, because the callbacks object captures
        // the listener at construction. The other order would build callbacks holding null.
        result.setListener(callback);
        result.createCallbacks();
        return result;
    }

    private final Context context;
    private final LoaderManager loaderManager;
    private final int loaderId;

    private MessageLoadCallback listener;
    private MessageLoaderCallbacks loaderCallbacks;

    private MessageLoaderManager(Context context, LoaderManager loaderManager) {
        // All managers built by create use the same loader ID. Two of them on one activity's
        // LoaderManager would therefore address the same loader.
        this(context, loaderManager, 9217);
    }

    private MessageLoaderManager(Context context, LoaderManager loaderManager, int loaderId) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    private void setListener(MessageLoadCallback listener) {
        this.listener = listener;
    }

    private void createCallbacks() {
        this.loaderCallbacks = new MessageLoaderCallbacks(context, listener);
    }

    public void loadMessage(String messageId) {
        loadMessage(messageId, false);
    }

    public void loadMessage(String messageId, boolean forceRestart) {
        MessageLoader loader = getLoader();
        Bundle args = new Bundle();
        args.putString("messageId", messageId);
        // Restarts when forced or when the existing loader holds a different messageId. Otherwise
        // initLoader reuses the existing loader, or creates one if none exists. For example, with
        // a loader for "a", loadMessage("b") restarts while loadMessage("a") reuses it.
        if (forceRestart || (loader != null && !messageId.equals(loader.messageId))) {
            loaderManager.restartLoader(loaderId, args, loaderCallbacks);
        } else {
            loaderManager.initLoader(loaderId, args, loaderCallbacks);
        }
    }

    private MessageLoader getLoader() {
        // Returns null when no loader exists yet. It throws instead of returning null when another
        // loader class occupies this ID, so a collision surfaces at once.
        Loader<?> loader = loaderManager.getLoader(loaderId);
        MessageLoader specificLoader = null;
        if (loader instanceof MessageLoader) {
            specificLoader = (MessageLoader) loader;
        } else if (loader != null) {
            throw new IllegalStateException(String.format(
                    "Expected a MessageLoader class for loader ID %d, obtained a loader of class %s",
                    loaderId, loader.getClass().getName()));
        }
        return specificLoader;
    }

    /**
     * Returns true if a loader exists but has not delivered a result yet, like
     * NotificationLoaderController.isLoading.
     */
    public boolean isLoading() {
        MessageLoader loader = getLoader();
        // No loader at all counts as not loading.
        return loader != null && loader.isResultMissing();
    }
}
