/*
 * Calls onPickCancelled on the PickerResultListener whenever the chooser dialog is dismissed, for
 * any reason, so a dismissal is reported like a cancel.
 */
package com.tallevio.user;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final PickerResultListener listener;

    DialogDismissListener(PickerResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        listener.onPickCancelled();
    }
}
