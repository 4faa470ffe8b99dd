package com.tallevio.user;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Asks the server to mail a password reset link to the email.
 */
class ResetPasswordLoader extends LoginTaskLoader {
    private final String email;

    ResetPasswordLoader(Context context, String email) {
        super(context);
        this.email = email;
    }

    @Override
    void runStep() throws ParseException {
        ParseUser.requestPasswordReset(email);
    }
}
