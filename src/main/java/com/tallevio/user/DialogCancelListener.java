/*
 * Reports a cancelled chooser dialog to the PickerResultListener by calling onPickCancelled,
 * whichever dialog it was.
 */
package com.tallevio.user;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final PickerResultListener listener;

    DialogCancelListener(PickerResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        listener.onPickCancelled();
    }
}
