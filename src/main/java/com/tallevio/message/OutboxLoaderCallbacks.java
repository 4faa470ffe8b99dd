/*
 * Creates the outbox loader and sends its result to the activity, split by whether loading
 * succeeded.
 */
package com.tallevio.message;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

class OutboxLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final OutboxActivity activity;

    OutboxLoaderCallbacks(OutboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // The raw LoaderCallbacks type needs a cast here; the result must be an OutboxResult.
        onOutboxLoaded(loader, (OutboxResult) result);
    }

    @Override
    public Loader<OutboxResult> onCreateLoader(int id, Bundle args) {
        // Only the application context is passed, so the loader gets no reference to the activity.
        return new OutboxLoader(activity.getApplicationContext());
    }

    /**
     * Nothing is held here, so a reset has nothing to release.
     */
    public void onLoaderReset(Loader loader) {
    }

    public void onOutboxLoaded(Loader<OutboxResult> loader, OutboxResult result) {
        if (result.succeeded) {
            activity.onOutboxLoaded(result);
        } else {
            activity.onOutboxLoadFailed(result);
        }
    }
}
