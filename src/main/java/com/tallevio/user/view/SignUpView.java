package com.tallevio.user.view;

import com.tallevio.user.signup.RegistrationPresenter;

/**
 * Combines the credential, email, name and likes fields with sign-up-only inputs such as terms and
 * phone.
 */
public interface SignUpView extends CredentialsFields, EmailField, NameFields, LikesView {
    boolean isTermsOfServiceAccepted();

    String getUsername();

    String getPhoneNumber();

    String getPhoneCountryCode();

    void setTermsOfServiceAccepted(boolean value);

    void setLoginAndPasswordVisible(boolean visible);

    void setPresenter(RegistrationPresenter presenter);

    void setSubmitOnLastInput(boolean value);

}
