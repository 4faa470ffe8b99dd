/*
 * Logs in with the given credentials, records this installation as the account's active one, saves
 * the user and then links the installation to it. All of this runs as one background step, and any
 * ParseException it throws becomes the result's error.
 */
package com.tallevio.user;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Logs in with email and password, and makes this installation the account's active one.
 */
class LoginLoader extends LoginTaskLoader {
    private final String username;
    private final String password;

    LoginLoader(Context context, String username, String password) {
        super(context);
        this.username = username;
        this.password = password;
    }

    @Override
    void runStep() throws ParseException {
        CurrentUser user = new CurrentUser(ParseUser.logIn(username, password));
        SessionHelper.setActiveInstallation(user);
        try {
            user.getParseUser().save();
        } catch (ParseException e) {
            ParseUser.logOut();
            throw e;
        }
        SessionHelper.linkInstallationToUser();
    }
}
