/*
 * Main-thread follow-up posted by SelfieUploadTask after an IOException while preparing the
 * selfie. It refreshes the profile and shows a long will-be-saved toast using the task's context.
 */
package com.tallevio.user.signup;

import android.widget.Toast;

import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.user.ProfileRefresher;

class SelfieSavedLaterFallbackRunnable implements Runnable {
    final SelfieUploadTask task;

    SelfieSavedLaterFallbackRunnable(SelfieUploadTask selfieUploadTask) {
        task = selfieUploadTask;
    }

    @Override
    public void run() {
        ProfileRefresher.refresh(task.context);
        CustomToast.make(task.context, R.string.toastNoticeProfileWillBeSaved, Toast.LENGTH_LONG).show();
    }
}
