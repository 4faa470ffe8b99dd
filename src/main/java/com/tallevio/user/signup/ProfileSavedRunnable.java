/*
 * Main-thread follow-up for a successful profile save: refreshes the profile through
 * ProfileRefresher, then shows a long profile-saved toast using the callback's context.
 */
package com.tallevio.user.signup;

import android.widget.Toast;

import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.user.ProfileRefresher;

class ProfileSavedRunnable implements Runnable {

    final SaveProfileCallback callback;

    ProfileSavedRunnable(SaveProfileCallback saveProfileCallback) {
        callback = saveProfileCallback;
    }

    @Override
    public void run() {
        ProfileRefresher.refresh(callback.context);
        CustomToast.make(callback.context, R.string.toastNoticeProfileSaved, Toast.LENGTH_LONG).show();
    }
}
