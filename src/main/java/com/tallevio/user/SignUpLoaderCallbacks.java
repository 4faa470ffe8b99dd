/*
 * Builds a SignUpLoader from the activity's user and confirmMode fields. When it finishes, it
 * destroys loader 5312 and routes on the same flag and on whether result.error is null: confirm
 * mode goes to exitAfterConfirm or handleConfirmError, sign-up goes to exitToDispatch or
 * handleSignUpError.
 */
package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

/**
 * Runs the sign-up or confirm (loader 5312) for the user the screen filled in, and reports its
 * result on the screen.
 */
class SignUpLoaderCallbacks implements LoaderManager.LoaderCallbacks<SignUpResult> {

    final SignUpActivity activity;

    SignUpLoaderCallbacks(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<SignUpResult> onCreateLoader(int loaderId, Bundle args) {
        // The user and confirmMode are read only here, so the activity must set both before the
        // loader starts.
        return new SignUpLoader(activity.getApplicationContext(), activity.user, activity.confirmMode);
    }

    @Override
    public void onLoadFinished(Loader<SignUpResult> loader, SignUpResult result) {
        activity.getLoaderManager().destroyLoader(5312);
        // The flag is read again here, so it should match the one the loader ran with; for
        // example, a confirm whose save fails reaches handleConfirmError.
        if (activity.confirmMode) {
            if (result.error == null) {
                activity.exitAfterConfirm();
            } else {
                activity.handleConfirmError(result);
            }
        } else {
            if (result.error == null) {
                activity.exitToDispatch();
            } else {
                activity.handleSignUpError(result);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<SignUpResult> loader) {
        // ignore
    }
}
