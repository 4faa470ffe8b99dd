/*
 * Creates a VerifyCodeLoader from the "code" entry of the start arguments. When the loader
 * finishes, this destroys it, hides the activity's progress and routes the VerificationResult by
 * its failed flag and the exception's code: success calls onPhoneNumberVerified on the activity.
 */
package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParseException;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;

/**
 * Checks the typed code through loader 7128. A wrong code gives the input error, any other
 * failure a toast.
 */
class VerifyCodeCallbacks implements LoaderManager.LoaderCallbacks<VerificationResult> {

    final PhoneNumberActivity activity;

    VerifyCodeCallbacks(final PhoneNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<VerificationResult> onCreateLoader(final int id, final Bundle args) {
        // args must not be null and must hold the typed code under "code", or the loader sends a
        // null code.
        return new VerifyCodeLoader(activity.getApplicationContext(), args.getString("code"));
    }

    @Override
    public void onLoaderReset(final Loader<VerificationResult> loader) {
    }

    @Override
    public void onLoadFinished(final Loader<VerificationResult> loader, final VerificationResult result) {
        // Destroyed first so the finished result for id 7128 is not delivered again if the loader
        // manager re-attaches later.
        activity.getLoaderManager().destroyLoader(7128);
        activity.setProgressVisible(false);
        if (!result.failed) {
            activity.onPhoneNumberVerified();
        } else if (result.exception.getCode() == ParseException.SCRIPT_ERROR) {
            activity.codeInput.setError(activity.getString(R.string.inputErrorInvalidVerificationCode));
        } else {
            // Every other code, such as a network failure, is logged with its stack trace and
            // shown as a long toast.
            Log.e("SAPPUser", "Phone number verification failed", result.exception);
            CustomToast.make(activity.getApplicationContext(), R.string.toastErrorVerifyPhoneNumberFailed,
                    Toast.LENGTH_LONG).show();
        }
    }
}
