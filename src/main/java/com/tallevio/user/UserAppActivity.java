package com.tallevio.user;

import com.tallevio.BaseActivity;

/**
 * Base of the login and sign-up screens. It keeps whether a Facebook login started here is still
 * running.
 */
public class UserAppActivity extends BaseActivity {

    private boolean loginInProgress;

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    /**
     * Logs in with Facebook; the result comes to notifyAccountLoaded or notifyError.
     */
    public void startFacebookLogin() {
        loginInProgress = true;
        ensureAccount();
    }

    public void resetLoginState() {
        loginInProgress = false;
    }
}
