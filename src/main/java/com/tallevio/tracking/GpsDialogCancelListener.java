package com.tallevio.tracking;

import android.content.DialogInterface;

/**
 * Dismissing the Play services error dialog ends the resolution and reconnects.
 */
class GpsDialogCancelListener implements DialogInterface.OnCancelListener {
    final BaseTrackingActivity owner;

    GpsDialogCancelListener(BaseTrackingActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.resetResolution();
    }
}
