/*
 * Forwards the delete dialog's cancel button to the activity's dismissDeleteDialog; the clicked
 * button index is ignored.
 */
package com.tallevio.message;

import android.content.DialogInterface;

class DeleteDialogCancelButtonListener implements DialogInterface.OnClickListener {
    final MessageDetailActivity activity;

    DeleteDialogCancelButtonListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.dismissDeleteDialog();
    }
}
