/*
 * Connects FloatingMessagesLoader to PickFloatingActivity. The loader is made with the application
 * context, and each result goes to showMessages or showLoadError.
 */
package com.tallevio.message;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

class PickFloatingLoaderCallbacks implements LoaderManager.LoaderCallbacks<LoadResult> {
    final PickFloatingActivity activity;

    PickFloatingLoaderCallbacks(PickFloatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<LoadResult> onCreateLoader(int id, Bundle args) {
        return new FloatingMessagesLoader(activity.getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<LoadResult> loader, LoadResult result) {
        // A null error alone decides success; no other field of the result is checked here.
        if (result.error == null) {
            activity.showMessages(result);
        } else {
            activity.showLoadError(result);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoadResult> loader) {
    }
}
