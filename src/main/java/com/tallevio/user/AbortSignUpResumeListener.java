package com.tallevio.user;

import android.content.DialogInterface;

/**
 * Resume button of the sign-up abort dialog: closes the dialog and stays on the form.
 */
final class AbortSignUpResumeListener implements DialogInterface.OnClickListener {

    final SignUpActivity activity;

    AbortSignUpResumeListener(SignUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissAbortDialog();
    }
}
