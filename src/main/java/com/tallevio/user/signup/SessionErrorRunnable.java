/*
 * Posted by SaveProfileCallback on a session error during a profile save; hands the application
 * context to SessionHelper's session-error handling.
 */
package com.tallevio.user.signup;

import com.tallevio.user.SessionHelper;

class SessionErrorRunnable implements Runnable {

    final SaveProfileCallback callback;

    SessionErrorRunnable(SaveProfileCallback saveProfileCallback) {
        callback = saveProfileCallback;
    }

    @Override
    public void run() {
        SessionHelper.handleSessionError(callback.context);
    }
}
