package com.tallevio.user;

import android.content.Context;

import com.parse.ParseException;
import com.tallevio.ResultLoader;

/**
 * Signs the new user up, or in confirm mode saves the current user, in the background. A new user
 * starts on this installation.
 */
class SignUpLoader extends ResultLoader<SignUpResult> {
    private final CurrentUser user;
    private final boolean confirmMode;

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
                SessionHelper.linkInstallationToUser();
            }
        } catch (ParseException e) {
            signUpResult.error = e;
        }
        return signUpResult;
    }
}
