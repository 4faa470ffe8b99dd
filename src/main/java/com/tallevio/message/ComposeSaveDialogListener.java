/*
 * Dialog button handler that asks the activity to save the draft before leaving the compose
 * screen; upNavigation picks exitCompose, otherwise the activity's back-press path.
 */
package com.tallevio.message;

import android.content.DialogInterface;

class ComposeSaveDialogListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;
    final boolean upNavigation;

    ComposeSaveDialogListener(ComposeMessageActivity activity, boolean upNavigation) {
        this.activity = activity;
        this.upNavigation = upNavigation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveDraft();
        if (upNavigation) {
            activity.exitCompose();
        } else {
            activity.callSuperOnBackPressed();
        }
    }
}
