package com.tallevio.user;

import android.content.DialogInterface;

/**
 * Resume button of the selfie abort dialog: closes the dialog and stays on the selfie step.
 */
final class AbortSelfieResumeListener implements DialogInterface.OnClickListener {

    final TakeSelfiePhotoActivity activity;

    AbortSelfieResumeListener(TakeSelfiePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissAbortDialog();
    }
}
