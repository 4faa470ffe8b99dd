/*
 * Wraps one LoaderManager slot, chosen by loaderId, through which a message's status change is run
 * by a ChangeMessageStatusLoader. create() builds the controller from the activity's application
 * context and loader manager, stores the listener and then builds one MessageStatusLoaderCallbacks
 * object that every later call shares. update and updateWithBundle put the message, the new status
 * and the extras on those callbacks before starting or restarting the loader. reload reattaches
 * the same callbacks to a loader that is still in the slot, and hasPendingChange and destroy look
 * at or clear that slot.
 */
package com.tallevio.message;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

/**
 * Controller for indirectly updating {@link com.tallevio.message.Message}
 * statuses via {@link com.tallevio.message.ChangeMessageStatusLoader}s.
 */
public class MessageStatusController {

    private final Context context;
    private final LoaderManager loaderManager;
    /**
     * The slot all methods use; if another kind of loader sits under this id, findLoader throws.
     */
    private final int loaderId;

    private MessageActionListener listener;
    private MessageStatusLoaderCallbacks loaderCallbacks;

    public static MessageStatusController create(Activity activity,
                                                 MessageActionListener listener,
                                                 int loaderId) {
        MessageStatusController controller = new MessageStatusController(
                activity.getApplicationContext(), activity.getLoaderManager(), loaderId);
        controller.setListener(listener);
        // Must run after setListener, because the callbacks are built with the listener held at
        // that moment; in the other order they would get null.
        controller.createCallbacks();
        return controller;
    }

    private MessageStatusController(Context context, LoaderManager loaderManager, int loaderId) {
        this.context = context;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    private void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    private void createCallbacks() {
        loaderCallbacks = new MessageStatusLoaderCallbacks(context, listener);
    }

    /**
     * Returns the loader in the slot, or null when the slot is empty; a loader of any other type
     * raises IllegalStateException instead of being replaced.
     */
    private ChangeMessageStatusLoader findLoader() {
        Loader<?> loader = loaderManager.getLoader(loaderId);
        if (loader instanceof ChangeMessageStatusLoader) {
            return (ChangeMessageStatusLoader) loader;
        } else {
            if (loader != null) {
                throw new IllegalStateException(loaderId + " ID Loader is not a ChangeMessageStatusLoader: " + loader.getClass().getName());
            }
        }
        return null;
    }

    /**
     * Reattaches the callbacks to the loader of a previous change, if there is one.
     */
    public void reload() {
        ChangeMessageStatusLoader loader = findLoader();
        if (loader != null) {
            // The callbacks object may know nothing of a change started earlier, so the message
            // and status are copied from the loader still in the slot before initLoader reattaches
            // it.
            loaderCallbacks.setMessage(loader.getMessage());
            loaderCallbacks.setNewStatus(loader.getNewStatus());
            loaderManager.initLoader(loaderId, null, loaderCallbacks);
        }
    }

    public void update(Message message, MessageStatus newStatus) {
        updateWithBundle(message, newStatus, null);
    }

    /**
     * The bundle may be null, which is what update passes; it is stored on the callbacks as
     * extras.
     */
    public void updateWithBundle(Message message, MessageStatus newStatus, Bundle bundle) {
        loaderCallbacks.setMessage(message);
        loaderCallbacks.setNewStatus(newStatus);
        loaderCallbacks.setExtras(bundle);

        // Start a new loader, or restart the existing one.
        if (findLoader() == null) {
            // initLoader creates a loader only when the slot is empty; with a loader already
            // present it would reuse that loader and its old result.
            loaderManager.initLoader(loaderId, null, loaderCallbacks);
        } else {
            // restartLoader drops the existing loader's work so the values just set on the
            // callbacks start a fresh change.
            loaderManager.restartLoader(loaderId, null, loaderCallbacks);
        }
    }

    public boolean hasPendingChange() {
        ChangeMessageStatusLoader statusLoader = findLoader();
        // False when no loader exists, so it stays false after destroy() until the next update.
        return statusLoader != null && statusLoader.isPending();
    }

    public void destroy() {
        loaderManager.destroyLoader(loaderId);
    }
}
