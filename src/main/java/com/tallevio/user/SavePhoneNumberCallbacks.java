/*
 * Loader callbacks that save the activity's submitted phone number through a SaveUserLoader and
 * move the activity on to code validation. On failure the progress is hidden, the error logged and
 * toasted, and nothing else changes; on success the validation UI is shown, the stored request
 * timestamp is cleared, a code is sent and a result code is set.
 */
package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;

class SavePhoneNumberCallbacks implements LoaderManager.LoaderCallbacks<VerificationResult> {

    final PhoneNumberActivity activity;

    SavePhoneNumberCallbacks(final PhoneNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<VerificationResult> onCreateLoader(final int id, final Bundle args) {
        // The phone number is read when the loader is created, so a later change needs a new
        // loader.
        return new SaveUserLoader(activity.getApplicationContext(), activity.submittedPhoneNumber);
    }

    @Override
    public void onLoaderReset(final Loader<VerificationResult> loader) {
    }

    @Override
    public void onLoadFinished(final Loader<VerificationResult> loader, final VerificationResult result) {
        handleSaveResult(loader, result);
    }

    public void handleSaveResult(final Loader<VerificationResult> loader, final VerificationResult result) {

        // Destroyed before handling, so a later save creates a fresh loader.
        activity.getLoaderManager().destroyLoader(7126);

        // On failure, log and show a toast
        if (result.failed) {
            activity.setProgressVisible(false);
            Log.e("SAPPUser", String.format("Save user phone number task failed: %s", result.exception.getMessage()),
                    result.exception);
            CustomToast.make(activity.getApplicationContext(), R.string.toastErrorSavePhoneNumberFailed,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // On success, enable UI for the next step of the verification flow - which is Validation!
        activity.showValidationUi(true);
        activity.setProgressVisible(false);

        // Reset the last verification code request timestamp for the saved phone number
        activity.prefs.edit().remove("lastVerificationCodeRequestTimestamp").commit();

        activity.sendVerificationCode();

        if (activity.isEditing) {
            ProfileRefresher.refresh(activity.getApplicationContext());
        }

        // Set only on success; the failure path returns before it.
        activity.setResult(152);
    }
}
