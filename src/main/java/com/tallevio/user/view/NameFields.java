package com.tallevio.user.view;

/**
 * Defines first/last name of a person.
 */
public interface NameFields extends NameWriter {
    String showFirstNameError();
    String showLastNameError();
    String getFirstName();
    String getLastName();
}
