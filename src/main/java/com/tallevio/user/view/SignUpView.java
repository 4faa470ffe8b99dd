package com.tallevio.user.view;

import com.tallevio.user.signup.RegistrationPresenter;

/**
 * Combines the credential, email, name and likes fields with sign-up-only inputs such as terms.
 */
public interface SignUpView extends CredentialsFields, EmailField, NameFields, LikesView {
    boolean isTermsOfServiceAccepted();

    String showTermsError();

    void setTermsOfServiceAccepted(boolean value);

    void setLoginAndPasswordVisible(boolean visible);

    void setPresenter(RegistrationPresenter presenter);

    void setSubmitOnLastInput(boolean value);

}
