/*
 * Verifies the old password by logging in again as the current username with it, then sets and
 * saves the new password on the resulting current user. A refusal of that login with
 * OBJECT_NOT_FOUND is reported as a mismatch. Any other ParseException, from the login or from the
 * save, only sets failed.
 */
package com.tallevio.user;

import android.content.Context;

import com.parse.ParseException;
import com.tallevio.ResultLoader;
import com.parse.ParseUser;

/**
 * Changes the current user's password. The old password is checked against the server by logging
 * in with it; only then is the new one set and saved.
 */
class PasswordChangeLoader extends ResultLoader<PasswordChangeResult> {
    private final String oldPassword;
    private final String newPassword;

    PasswordChangeLoader(Context context, String oldPassword, String newPassword) {
        super(context);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public PasswordChangeResult loadInBackground() {
        PasswordChangeResult changeResult = new PasswordChangeResult();
        try {
            String username = ParseUser.getCurrentUser().getUsername();
            try {
                ParseUser.logIn(username, oldPassword);
            } catch (ParseException e) {
                // Rethrowing hands other login errors to the outer catch, so a network failure
                // reports failed without oldPasswordMismatch.
                if (e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                    throw e;
                }
                changeResult.failed = true;
                changeResult.oldPasswordMismatch = true;
                return changeResult;
            }

            // Fetched again because logIn makes the user it returns the current one.
            ParseUser user = ParseUser.getCurrentUser();
            user.setPassword(newPassword);
            user.save();
        } catch (ParseException e) {
            changeResult.failed = true;
        }
        return changeResult;
    }
}
