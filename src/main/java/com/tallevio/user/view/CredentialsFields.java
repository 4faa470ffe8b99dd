/*
 * Password and confirmation fields; each show-error method returns a String.
 */
package com.tallevio.user.view;

public interface CredentialsFields {
    String showPasswordsMismatchError();
    String showPasswordError();
    String showPasswordConfirmationError();
    String getPassword();
    String getPasswordConfirmation();
}
