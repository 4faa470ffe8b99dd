package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tallevio.DispatchActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;

import java.io.File;

/**
 * Runs the selfie upload (loader 93) for TakeSelfiePhotoActivity. A saved selfie goes on to the
 * dispatch screen; a failure keeps the user on the selfie step.
 */
class SelfieUploadLoaderCallbacks implements LoaderManager.LoaderCallbacks<SelfieResult> {

    final TakeSelfiePhotoActivity activity;

    SelfieUploadLoaderCallbacks(TakeSelfiePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<SelfieResult> onCreateLoader(int id, Bundle args) {
        // These keys must match the ones written in TakeSelfiePhotoActivity.submitSelfie.
        File photo = new File(args.getString("original_photo_file"));
        boolean removeWhenDone = args.getBoolean("original_remove_when_done", false);
        return new SelfieUploadLoader(activity.getApplicationContext(), photo, removeWhenDone);
    }

    @Override
    public void onLoadFinished(Loader<SelfieResult> loader, SelfieResult result) {
        activity.getLoaderManager().destroyLoader(93);
        if (result.saved) {
            activity.startActivity(DispatchActivity.createIntent(activity));
            activity.finish();
        } else if (SessionHelper.isSessionError(result.error)) {
            SessionHelper.handleSessionError(activity);
        } else {
            Log.e("SAPPUser", "Selfie upload failed", result.error);
            CustomToast.make(activity.getApplicationContext(),
                    result.networkFailure ? R.string.toastErrorSelfieUploadNetwork
                            : R.string.toastErrorSelfieUploadFailed,
                    Toast.LENGTH_LONG).show();
        }
        activity.updateUi();
    }

    @Override
    public void onLoaderReset(Loader<SelfieResult> loader) {
    }
}
