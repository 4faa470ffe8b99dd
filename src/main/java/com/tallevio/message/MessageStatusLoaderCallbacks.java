/*
 * Carries one status change through the LoaderManager. The setters store the message, the target
 * status and the extras, and onCreateLoader reads them, so all three must be set before the loader
 * is created. The result goes to the listener as a success or a failure.
 */
package com.tallevio.message;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

/**
 * Starts a ChangeMessageStatusLoader for the message and status set last, and tells the listener
 * how the change ended.
 */
class MessageStatusLoaderCallbacks implements LoaderManager.LoaderCallbacks<ChangeMessageStatusLoader.StatusChangeResult> {

    private final Context context;
    private final MessageActionListener listener;

    private Message message;
    private MessageStatus newStatus;
    private Bundle extras;

    MessageStatusLoaderCallbacks(Context context, MessageActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    void setMessage(Message message) {
        this.message = message;
    }

    void setNewStatus(MessageStatus newStatus) {
        this.newStatus = newStatus;
    }

    void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public Loader<ChangeMessageStatusLoader.StatusChangeResult> onCreateLoader(int id, Bundle args) {
        // The fields are read only here, when the loader is made; setting them afterwards does not
        // change a loader that already exists.
        return new ChangeMessageStatusLoader(context, message, newStatus, extras);
    }

    @Override
    public void onLoadFinished(Loader<ChangeMessageStatusLoader.StatusChangeResult> loader, ChangeMessageStatusLoader.StatusChangeResult result) {
        if (result.succeeded()) {
            // The message comes from the loader, not from the field, so the listener gets the
            // loader's instance.
            listener.onStatusChanged(((ChangeMessageStatusLoader) loader).getMessage(), result.oldStatus, result.newStatus);
        } else {
            // Both saveError and fetchError are passed on unchanged, so the listener can tell
            // which step failed.
            listener.onStatusChangeFailed(result.saveError, result.fetchError, result.oldStatus, result.newStatus);
        }
    }

    /**
     * Nothing to release: these callbacks keep no reference to the loader's data.
     */
    @Override
    public void onLoaderReset(Loader<ChangeMessageStatusLoader.StatusChangeResult> loader) {
    }
}
