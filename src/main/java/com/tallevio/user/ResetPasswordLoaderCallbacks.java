package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

/**
 * Runs the password reset request (loader 4319) and reports its result on the sign-in screen.
 */
class ResetPasswordLoaderCallbacks implements LoaderManager.LoaderCallbacks<LoginResult> {

    final SignInActivity activity;

    ResetPasswordLoaderCallbacks(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<LoginResult> onCreateLoader(int loaderId, Bundle args) {
        return new ResetPasswordLoader(activity.getApplicationContext(), args.getString("username"));
    }

    @Override
    public void onLoadFinished(Loader<LoginResult> loader, LoginResult result) {
        activity.getLoaderManager().destroyLoader(4319);
        if (result.error == null) {
            activity.onResetPasswordSuccess();
        } else {
            activity.handleResetPasswordError(result);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoginResult> loader) {
        // ignore
    }
}
