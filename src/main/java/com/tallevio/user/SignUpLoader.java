package com.tallevio.user;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.parse.ParseException;

/**
 * Signs the new user up, or in confirm mode saves the current user, in the background. A new user
 * starts on this installation.
 */
class SignUpLoader extends AsyncTaskLoader<SignUpResult> {
    private final CurrentUser user;
    private final boolean confirmMode;
    private SignUpResult result;

    SignUpLoader(Context context, CurrentUser user, boolean confirmMode) {
        super(context);
        this.user = user;
        this.confirmMode = confirmMode;
    }

    @Override
    public SignUpResult loadInBackground() {
        SignUpResult signUpResult = new SignUpResult();
        try {
            if (confirmMode) {
                user.getParseUser().save();
            } else {
                SessionHelper.setActiveInstallation(user);
                user.getParseUser().signUp();
                SessionHelper.onPushSubscribed();
            }
        } catch (ParseException e) {
            signUpResult.error = e;
        }
        return signUpResult;
    }

    @Override
    public void deliverResult(SignUpResult data) {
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
