/*
 * Moves sign-up data between a SignUpView and a CurrentUser, and routes the submit action to a
 * RegistrationListener. loadUser fills the view from the user, validateInput flags each empty or
 * mismatched field on the view, and saveUser copies the view back into the user. Confirm mode,
 * switched by setConfirmMode, skips the email and password fields throughout. It also turns submit
 * into onConfirmData instead of onRegister.
 */
package com.tallevio.user.signup;

import android.text.TextUtils;

import com.tallevio.user.CurrentUser;
import com.tallevio.user.view.SignUpView;

import java.util.List;

/**
 * Presenter for the sign-up form. In confirm mode the email and password fields are hidden; they
 * are neither validated nor saved.
 */
public class RegistrationPresenter {

    private final SignUpView view;
    private boolean confirmMode;
    private RegistrationListener listener;


    /**
     * Hands itself to the view through setPresenter, so the view is wired to this presenter as
     * soon as it is constructed.
     */
    public RegistrationPresenter(SignUpView view) {
        this.view = view;
        this.view.setPresenter(this);
    }


    public void setListener(RegistrationListener listener) {
        this.listener = listener;
        // Submit on the last input is enabled only while a listener is set, since submit does
        // nothing without one.
        view.setSubmitOnLastInput(this.listener != null);
    }


    public void setConfirmMode(boolean confirmMode) {
        // confirmMode starts false, so passing false to a fresh presenter leaves the view untouched.
        if (this.confirmMode != confirmMode) {
            this.confirmMode = confirmMode;
            view.setLoginAndPasswordVisible(!this.confirmMode);
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all errors show at once; it
     * returns true only when all checks pass. For example, an empty first name plus unaccepted
     * terms shows both errors and returns false. The view getters must not return null, because
     * length() is called on each.
     */
    public boolean validateInput(StringBuilder validationErrorOut) {
        boolean valid = true;
        // get inputs for validation
        final String firstName = view.getFirstName();
        final String lastName = view.getLastName();
        final String emailInput = view.getEmail();
        final String passwordInput = view.getPassword();
        final String passwordConfirmation = view.getPasswordConfirmation();
        final boolean termsAccepted = view.isTermsOfServiceAccepted();

        // validate
        if (firstName.length() == 0) { valid = false; view.showFirstNameError(); }
        if (lastName.length() == 0) { valid = false; view.showLastNameError(); }
        if (!confirmMode && emailInput.length() == 0) { valid = false; view.showEmailMissingError(); }
        if (!confirmMode && passwordInput.length() == 0) { valid = false; view.showPasswordError(); }
        // The mismatch check runs only when the confirmation is filled in and the password is not
        // empty. With password "" and confirmation "x", only the password error is shown, not a
        // mismatch.
        if (!confirmMode && passwordConfirmation.length() == 0) { valid = false; view.showPasswordConfirmationError(); }
        else if (!confirmMode && passwordInput.length() != 0 && !passwordInput.equals(passwordConfirmation)) { valid = false; view.showPasswordsMismatchError(); }
        if (!termsAccepted) { valid = false; view.showTermsError(); }

        if (valid) {
            return true;
        } else {
            return false;
        }
    }


    public void loadUser(CurrentUser currentUser) {
        final String emailInput = currentUser.getParseUser().getEmail();
        final String firstName = currentUser.getFirstName();
        final String lastName = currentUser.getLastName();
        final List<String> likes = currentUser.getLikes();
        final boolean termsAccepted = currentUser.isTermsOfServiceAccepted();

        // set existing values
        String initialLogin = emailInput;
        // An account without an email falls back to the alternative email. If both are empty, the
        // field keeps whatever text it already has.
        if (TextUtils.isEmpty(initialLogin)) {
            initialLogin = currentUser.getAlternativeEmail();
        }
        if (!TextUtils.isEmpty(initialLogin)) {
            view.setEmail(initialLogin);
        }
        // Empty names are skipped so existing field text stays, while likes and terms are always
        // written to the view.
        if (!TextUtils.isEmpty(firstName)) {
            view.setFirstName(firstName);
        }
        if (!TextUtils.isEmpty(lastName)) {
            view.setLastName(lastName);
        }
        view.setLikes(likes);
        view.setTermsOfServiceAccepted(termsAccepted);
    }


    public void saveUser(CurrentUser currentUser) {
        if (!confirmMode) {
            // The email also serves as the username. In confirm mode the existing credentials are
            // left unchanged.
            currentUser.getParseUser().setUsername(view.getEmail());
            currentUser.getParseUser().setPassword(view.getPassword());
            currentUser.getParseUser().setEmail(view.getEmail());
        }
        currentUser.setFirstName(view.getFirstName());
        currentUser.setLastName(view.getLastName());
        currentUser.setLikes(view.getLikes());
        currentUser.setTermsOfServiceAccepted(view.isTermsOfServiceAccepted());
    }


    /**
     * When no listener is set, the state change is silently dropped.
     */
    public void forwardSubmitState(boolean submitting) {
        if (listener != null) {
            listener.onSubmitStateChanged(submitting);
        }
    }


    /**
     * Without a listener the submit is ignored entirely.
     */
    public void submit() {
        if (listener != null) {
            if (confirmMode) {
                listener.onConfirmData();
            } else {
                listener.onRegister();
            }
        }
    }

}
