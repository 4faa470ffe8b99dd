package com.tallevio.user;

/**
 * Outcome of a password change. oldPasswordMismatch is set, with failed, when the server refused
 * the old password.
 */
public class PasswordChangeResult {
    public boolean failed;

    public boolean oldPasswordMismatch;
}
