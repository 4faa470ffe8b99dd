package com.tallevio.user;

import android.content.Context;

import com.parse.ParseException;
import com.tallevio.ResultLoader;

/**
 * Runs one login step in the background and keeps its result until it is delivered.
 */
abstract class LoginTaskLoader extends ResultLoader<LoginResult> {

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
}
