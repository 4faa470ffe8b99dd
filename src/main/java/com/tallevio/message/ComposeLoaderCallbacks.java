/*
 * Connects the compose activity to a MessageLoader: it builds the loader from optional saved-state
 * arguments and routes each finished result to exactly one activity callback. A sender mismatch
 * wins over both a load error and a loaded message.
 */
package com.tallevio.message;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

class ComposeLoaderCallbacks implements LoaderManager.LoaderCallbacks<MessageLoadResult> {
    final ComposeMessageActivity activity;

    ComposeLoaderCallbacks(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader<MessageLoadResult> loader, MessageLoadResult result) {
        handleLoadResult(loader, result);
    }

    @Override
    public void onLoaderReset(Loader<MessageLoadResult> loader) {
        // do nothing
    }

    @Override
    public Loader<MessageLoadResult> onCreateLoader(int id, Bundle args) {
        ComposeMessageActivity.MessageSavedState state = null;
        // Without arguments the state stays null, so the loader creates a fresh message instead of
        // fetching one.
        if (args != null) {
            state = new ComposeMessageActivity.MessageSavedState(args);
        }
        return new MessageLoader(activity.getApplicationContext(), state);
    }

    public void handleLoadResult(Loader<MessageLoadResult> loader, MessageLoadResult result) {
        // Checked first, so a different sender is reported even when a load error is also set.
        if (!result.senderChanged) {
            if (result.loadError == null && result.message != null) {
                activity.onMessageLoaded(result);
            } else {
                activity.handleError(result.loadError);
            }
        } else {
            activity.showSenderMismatch();
        }

    }
}
