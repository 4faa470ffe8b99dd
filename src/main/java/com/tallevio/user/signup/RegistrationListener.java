package com.tallevio.user.signup;

/**
 * Interface for listening on events triggered by {@link RegistrationPresenter}.
 */
public interface RegistrationListener {
    /**
     * Receives whether a submit is running, as forwarded by the presenter.
     */
    public void onSubmitStateChanged(boolean submitting);

    void onConfirmData();

    public void onRegister();
}
