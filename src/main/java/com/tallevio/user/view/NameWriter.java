/*
 * Write-only first and last name fields, extended by NameFields with getters and errors.
 */
package com.tallevio.user.view;

public interface NameWriter {
    void setFirstName(String value);
    void setLastName(String value);
}
