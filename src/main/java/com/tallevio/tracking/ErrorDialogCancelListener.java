/*
 * When the Play services error dialog is cancelled, calls resetResolution so the activity retries
 * the connection now, or on its next bind.
 */
package com.tallevio.tracking;

import android.content.DialogInterface;

class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {
    final BaseTrackingActivity owner;

    ErrorDialogCancelListener(BaseTrackingActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.resetResolution();
    }
}
