package com.tallevio.user;

import android.content.DialogInterface;

import com.tallevio.DispatchActivity;

/**
 * Log-out button of the sign-up abort dialog: logs the user out and goes back to the dispatch
 * screen.
 */
final class AbortSignUpLogoutListener implements DialogInterface.OnClickListener {

    final SignUpActivity activity;

    AbortSignUpLogoutListener(SignUpActivity activity) {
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
