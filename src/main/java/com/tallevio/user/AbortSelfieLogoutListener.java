package com.tallevio.user;

import android.content.DialogInterface;

import com.tallevio.DispatchActivity;

/**
 * Log-out button of the selfie abort dialog: logs the user out and goes back to the dispatch
 * screen.
 */
final class AbortSelfieLogoutListener implements DialogInterface.OnClickListener {

    final TakeSelfiePhotoActivity activity;

    AbortSelfieLogoutListener(TakeSelfiePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissAbortDialog();
        CurrentUser.logOut(activity.getApplicationContext());
        activity.startActivity(DispatchActivity.createIntent(activity));
        activity.finish();
    }
}
