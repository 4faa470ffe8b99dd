/*
 * Routes a cancel of the delete dialog, such as a back press, to the activity's
 * dismissDeleteDialog.
 */
package com.tallevio.message;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final MessageDetailActivity activity;

    DialogCancelListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.dismissDeleteDialog();
    }
}
