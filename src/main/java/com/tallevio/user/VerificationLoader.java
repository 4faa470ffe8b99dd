package com.tallevio.user;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.parse.ParseException;

/**
 * Runs one server step of the phone verification in the background and keeps its result until it
 * is delivered. A ParseException marks the result failed.
 */
abstract class VerificationLoader extends AsyncTaskLoader<VerificationResult> {
    private VerificationResult result;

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

    @Override
    public void deliverResult(VerificationResult data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onReset() {
        result = null;
    }
}
