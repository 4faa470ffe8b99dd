package com.tallevio.user;

import com.parse.ParseException;

/**
 * Outcome of a sign-up or of a confirm. error is null on success.
 */
public class SignUpResult {
    public ParseException error;
}
