/*
 * Hands a session error from the selfie upload to SessionHelper on the main thread, using the
 * task's application context.
 */
package com.tallevio.user.signup;

import com.tallevio.user.SessionHelper;

class SelfieUploadSessionErrorRunnable implements Runnable {
    final SelfieUploadTask task;

    SelfieUploadSessionErrorRunnable(SelfieUploadTask selfieUploadTask) {
        task = selfieUploadTask;
    }

    @Override
    public void run() {
        SessionHelper.handleSessionError(task.context);
    }
}
