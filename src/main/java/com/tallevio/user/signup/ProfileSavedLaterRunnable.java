/*
 * Main-thread follow-up for a profile save that failed and was queued with saveEventually. It
 * refreshes the profile through ProfileRefresher and shows a long will-be-saved toast using the
 * callback's context.
 */
package com.tallevio.user.signup;

import android.widget.Toast;

import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.user.ProfileRefresher;

class ProfileSavedLaterRunnable implements Runnable {

    final SaveProfileCallback callback;

    ProfileSavedLaterRunnable(SaveProfileCallback saveProfileCallback) {
        callback = saveProfileCallback;
    }

    @Override
    public void run() {
        ProfileRefresher.refresh(callback.context);
        CustomToast.make(callback.context, R.string.toastNoticeProfileWillBeSaved, Toast.LENGTH_LONG).show();
    }
}
