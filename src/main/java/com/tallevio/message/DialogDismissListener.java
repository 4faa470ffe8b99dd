/*
 * Routes every dismissal of the delete dialog to dismissDeleteDialog, the same handler that cancel
 * and the cancel button use.
 */
package com.tallevio.message;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final MessageDetailActivity activity;

    DialogDismissListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.dismissDeleteDialog();
    }
}
