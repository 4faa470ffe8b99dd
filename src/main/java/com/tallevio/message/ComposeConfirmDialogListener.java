/*
 * On a dialog click, dismisses the quit dialog, switches the screen to the CONFIRM step and sends
 * the message, in that order.
 */
package com.tallevio.message;

import android.content.DialogInterface;

class ComposeConfirmDialogListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    ComposeConfirmDialogListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissQuitDialog();
        activity.showScreen(ComposeStep.CONFIRM, false);
        activity.send();
    }
}
