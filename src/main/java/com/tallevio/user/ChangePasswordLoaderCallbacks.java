/*
 * Runs a password change through a loader and shows its outcome on the activity that started it.
 * onCreateLoader reads the old and new passwords from the Bundle and hands them to a
 * PasswordChangeLoader. onLoadFinished passes the result to handleLoadResult, which tears the
 * loader down first. It then either marks the old-password field, shows an error toast, or
 * confirms the change and closes the activity.
 */
package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.widget.Toast;

import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;

class ChangePasswordLoaderCallbacks implements LoaderManager.LoaderCallbacks<PasswordChangeResult> {

    final ChangePasswordActivity activity;

    ChangePasswordLoaderCallbacks(ChangePasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadFinished(Loader<PasswordChangeResult> loader,
            PasswordChangeResult changeResult) {
        handleLoadResult(loader, changeResult);
    }

    @Override
    public Loader<PasswordChangeResult> onCreateLoader(int loaderId, Bundle args) {
        final String oldPassword;
        final String newPassword;

        // args must not be null here, and callers must store both passwords under exactly these
        // keys; a missing key hands the loader null.
        oldPassword = args.getString("oldPassword");
        newPassword = args.getString("newPassword");

        return new PasswordChangeLoader(activity.getApplicationContext(),
                oldPassword, newPassword);
    }

    public void handleLoadResult(Loader<PasswordChangeResult> loader,
            PasswordChangeResult changeResult) {
        // id of the change password loader
        activity.getLoaderManager().destroyLoader(71324);
        // Only a failed change re-enables the form through setLoading(false); on success the
        // activity is finished instead.
        if (changeResult.failed) {
            if (changeResult.oldPasswordMismatch) {
                activity.oldPasswordInput.setError(activity.getText(
                        R.string.inputErrorOldPasswordDoesNotMatch));
            } else {
                CustomToast.make(activity.getApplicationContext(),
                        R.string.toastErrorChangingPassword, Toast.LENGTH_LONG)
                        .show();
            }
            activity.setLoading(false);
        } else { // success
            CustomToast.make(activity.getApplicationContext(),
                    activity.getString(R.string.toastNoticePasswordChanged),
                    Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // ignore
    }
}
