package com.tallevio.user;

import com.parse.ParseException;

/**
 * Outcome of a phone verification step: failed is set together with the exception.
 */
public class VerificationResult {
    public boolean failed;

    public ParseException exception;
}
