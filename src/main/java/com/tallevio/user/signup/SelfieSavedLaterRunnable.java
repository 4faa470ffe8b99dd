/*
 * Main-thread follow-up posted by SelfieUploadTask after a non-session Parse failure queued the
 * user with saveEventually; refreshes the profile and shows the will-be-saved toast.
 */
package com.tallevio.user.signup;

import android.widget.Toast;

import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.user.ProfileRefresher;

class SelfieSavedLaterRunnable implements Runnable {
    final SelfieUploadTask task;

    SelfieSavedLaterRunnable(SelfieUploadTask selfieUploadTask) {
        task = selfieUploadTask;
    }

    @Override
    public void run() {
        ProfileRefresher.refresh(task.context);
        CustomToast.make(task.context, R.string.toastNoticeProfileWillBeSaved, Toast.LENGTH_LONG).show();
    }
}
