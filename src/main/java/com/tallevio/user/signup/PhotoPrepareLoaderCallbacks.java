/*
 * Connects the LoaderManager to SelfiePresenter for the photo prepare load. It builds a
 * PhotoPrepareLoader from the bundle the presenter passes in. When the load finishes or is reset,
 * it destroys loader 99 and hands either the result or the cleanup back to the presenter.
 */
package com.tallevio.user.signup;

import android.app.LoaderManager;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;

import com.tallevio.user.PhotoPrepareLoader;
import com.tallevio.user.PreparedImage;

class PhotoPrepareLoaderCallbacks implements LoaderManager.LoaderCallbacks<PreparedImage> {

    final SelfiePresenter owner;

    PhotoPrepareLoaderCallbacks(SelfiePresenter presenter) {
        this.owner = presenter;
    }


    @Override
    public void onLoadFinished(Loader<PreparedImage> loader, PreparedImage data) {
        deliverResult(loader, data);
    }


    @Override
    public Loader<PreparedImage> onCreateLoader(int id, Bundle args) {
        // The keys match the bundle built in SelfiePresenter.onPhotoSelected. A missing remove
        // flag defaults to false, so the original is kept.
        Uri path = args.getParcelable("original_photo_path");
        boolean removeWhenDone = args.getBoolean("original_remove_when_done", false);
        return new PhotoPrepareLoader(this.owner.activity, path, removeWhenDone);
    }


    public void deliverResult(Loader<PreparedImage> loader, PreparedImage preparedImage) {
        // Destroying loader 99 before handing over the result means the presenter's isProcessing
        // and resumePicker no longer see a running loader.
        owner.loaderManager.destroyLoader(99);
        owner.onLoadResult(preparedImage);
    }


    @Override
    public void onLoaderReset(Loader<PreparedImage> loader) {
        owner.loaderManager.destroyLoader(99);
        owner.clearOriginalPhoto();
    }

}
