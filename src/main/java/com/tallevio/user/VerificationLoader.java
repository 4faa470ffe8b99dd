package com.tallevio.user;

import android.content.Context;

import com.parse.ParseException;
import com.tallevio.ResultLoader;

/**
 * Runs one server step of the phone verification in the background and keeps its result until it
 * is delivered. A ParseException marks the result failed.
 */
abstract class VerificationLoader extends ResultLoader<VerificationResult> {

    VerificationLoader(Context context) {
        super(context);
    }

    abstract void runStep() throws ParseException;

    @Override
    public VerificationResult loadInBackground() {
        VerificationResult verificationResult = new VerificationResult();
        try {
            runStep();
        } catch (ParseException e) {
            verificationResult.failed = true;
            verificationResult.exception = e;
        }
        return verificationResult;
    }
}
