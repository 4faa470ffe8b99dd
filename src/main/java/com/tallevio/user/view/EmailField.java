/*
 * Email input with a getter, a setter and three error-display methods returning Strings.
 */
package com.tallevio.user.view;

public interface EmailField {
    String showEmailInvalidError();
    String showEmailMissingError();
    String showEmailTakenError();
    String getEmail();

    void setEmail(String value);
}
