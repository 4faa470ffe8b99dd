package com.tallevio.user.signup;

/**
 * Interface for listening on events triggered by {@link RegistrationPresenter}.
 */
public interface RegistrationListener {
    /**
     * Receives whether submitting is currently allowed, as forwarded by the presenter.
     */
    public void onSubmitStateChanged(boolean enabled);

    void onConfirmData();

    public void onRegister();
}
