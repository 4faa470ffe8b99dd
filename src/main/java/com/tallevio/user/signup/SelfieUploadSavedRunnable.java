/*
 * Main-thread follow-up posted by SelfieUploadTask once the selfie file and the user have both
 * saved: refreshes the profile, then shows a long profile-saved toast.
 */
package com.tallevio.user.signup;

import android.widget.Toast;

import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.user.ProfileRefresher;

class SelfieUploadSavedRunnable implements Runnable {
    final SelfieUploadTask task;

    SelfieUploadSavedRunnable(SelfieUploadTask selfieUploadTask) {
        task = selfieUploadTask;
    }

    @Override
    public void run() {
        ProfileRefresher.refresh(task.context);
        CustomToast.make(task.context, R.string.toastNoticeProfileSaved, Toast.LENGTH_LONG).show();
    }
}
