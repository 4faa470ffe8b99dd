/*
 * Forwards the delete dialog's confirm button to the activity's deleteMessage; the clicked button
 * index is ignored.
 */
package com.tallevio.message;

import android.content.DialogInterface;

class DeleteDialogDeleteButtonListener implements DialogInterface.OnClickListener {
    final MessageDetailActivity activity;

    DeleteDialogDeleteButtonListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.deleteMessage();
    }
}
