/*
 * Builds a LoginLoader from the "username" and "password" strings in the loader's arguments. When
 * it finishes, it destroys loader 4318 and hands the result to the activity: onLoginSuccess when
 * error is null, handleLoginError otherwise.
 */
package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

/**
 * Runs the email/password login (loader 4318) and reports its result on the sign-in screen.
 */
class SignInLoaderCallbacks implements LoaderManager.LoaderCallbacks<LoginResult> {

    final SignInActivity activity;

    SignInLoaderCallbacks(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<LoginResult> onCreateLoader(int loaderId, Bundle args) {
        return new LoginLoader(activity.getApplicationContext(),
                args.getString("username"), args.getString("password"));
    }

    @Override
    public void onLoadFinished(Loader<LoginResult> loader, LoginResult result) {
        // The finished loader is dropped before the result is handled, so a later login under id
        // 4318 gets a new loader rather than this one and its kept result.
        activity.getLoaderManager().destroyLoader(4318);
        if (result.error == null) {
            activity.onLoginSuccess();
        } else {
            activity.handleLoginError(result);
        }
    }

    @Override
    public void onLoaderReset(Loader<LoginResult> loader) {
        // ignore
    }
}
