package com.tallevio.user;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.parse.ParseException;

/**
 * Runs one login step in the background and keeps its result until it is delivered.
 */
abstract class LoginTaskLoader extends AsyncTaskLoader<LoginResult> {
    private LoginResult result;

    LoginTaskLoader(Context context) {
        super(context);
    }

    abstract void runStep() throws ParseException;

    @Override
    public LoginResult loadInBackground() {
        LoginResult loginResult = new LoginResult();
        try {
            runStep();
        } catch (ParseException e) {
            loginResult.error = e;
        }
        return loginResult;
    }

    @Override
    public void deliverResult(LoginResult data) {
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
