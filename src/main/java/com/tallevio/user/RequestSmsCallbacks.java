/*
 * Loader callbacks that create a SendCodeLoader for the activity's verification code request and
 * react to its VerificationResult. When a load finishes, the loader is destroyed first; then a
 * failure becomes either an input error or a toast, and a success is recorded as a timestamp in
 * the activity's preferences. The activity passed in supplies the context, loader manager, phone
 * number field and preferences.
 */
package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParseException;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class RequestSmsCallbacks implements LoaderManager.LoaderCallbacks<VerificationResult> {

    final PhoneNumberActivity activity;

    RequestSmsCallbacks(final PhoneNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public Loader<VerificationResult> onCreateLoader(final int id, final Bundle args) {
        return new SendCodeLoader(activity.getApplicationContext());
    }

    @Override
    public void onLoaderReset(final Loader<VerificationResult> loader) {
    }

    @Override
    public void onLoadFinished(final Loader<VerificationResult> loader, final VerificationResult result) {
        handleSmsRequestResult(loader, result);
    }

    public void handleSmsRequestResult(final Loader<VerificationResult> loader,
                                       final VerificationResult result) {
        // Destroying the finished loader means the next request goes through onCreateLoader again
        // and builds a new SendCodeLoader instead of redelivering this result.
        activity.getLoaderManager().destroyLoader(7127);
        // On success the current time in milliseconds is written under
        // lastVerificationCodeRequestTimestamp with commit, which writes synchronously.
        if (result.failed) {
            // A failed result is expected to carry its exception, whose code picks the branch
            // below.
            int errorCode = result.exception.getCode();
            String errorMessage = result.exception.getMessage();
            switch (errorCode) {
                case ParseException.SCRIPT_ERROR: {
                    // Parsing just the twilio's json result
                    int startJsonResponse = errorMessage.indexOf("{");
                    // Only the text from the first brace onward is parsed as JSON; with no brace
                    // the switch breaks out to the generic toast.
                    if (startJsonResponse >= 0) {
                        try {
                            JSONObject errorResponse = new JSONObject(
                                    errorMessage.substring(startJsonResponse, errorMessage.length()));
                            // getInt throws JSONException when status is missing or not numeric,
                            // which is logged and then falls through to the generic toast.
                            final int status = errorResponse.getInt("status");
                            if (status == 400) {
                                // if is an invalid phone number we should tell the user and take
                                // him back to the phone number input step
                                activity.phoneNumberInput.setError(
                                        activity.getString(R.string.inputErrorInvalidPhoneNumber));
                                activity.backToPhoneInput();
                                // Returning here skips the generic failure toast, so the user sees
                                // only the field error before going back to phone input.
                                return;
                            } else if (status == 400) {
                                final Context appCtx = activity.getApplicationContext();
                                CustomToast
                                        .make(appCtx, "Invalid phone number, keep going only in DEBUG app",
                                                Toast.LENGTH_SHORT).show();
                            }
                        } catch (final JSONException e) {
                            Log.w("SAPPUser", "Error parsing twilio json");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            // Reached by every failure not handled above, including codes other than SCRIPT_ERROR.
            CustomToast.make(activity.getApplicationContext(),
                    R.string.toastErrorRequestSMSVerificationCloudCallFailed,
                    Toast.LENGTH_LONG).show();
        } else {
            // On success we should save the last time it was requested
            activity.prefs.edit().putLong("lastVerificationCodeRequestTimestamp",
                    new Date().getTime()).commit();
        }
    }
}
