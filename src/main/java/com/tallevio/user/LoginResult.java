package com.tallevio.user;

import com.parse.ParseException;

/**
 * Outcome of a login or of a password reset request. error is null on success.
 */
public class LoginResult {
    public ParseException error;
}
