/*
 * Posted by AccountDeleteCallback on a session error; passes the presenter's activity rather than
 * an application context to SessionHelper.
 */
package com.tallevio.user.signup;

import com.tallevio.user.SessionHelper;

class SessionErrorOnDeleteRunnable implements Runnable {
    final AccountDeleteCallback callback;

    SessionErrorOnDeleteRunnable(AccountDeleteCallback accountDeleteCallback) {
        callback = accountDeleteCallback;
    }

    @Override
    public void run() {
        SessionHelper.handleSessionError(callback.presenter.activity);
    }
}
