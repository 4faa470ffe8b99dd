/*
 * Handles a dialog button on the compose screen by leaving it along the route fixed at
 * construction: exitCompose when upNavigation is set, the activity's back-press path otherwise.
 */
package com.tallevio.message;

import android.content.DialogInterface;

class ComposeChoiceDialogListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;
    final boolean upNavigation;

    ComposeChoiceDialogListener(ComposeMessageActivity activity, boolean upNavigation) {
        this.activity = activity;
        this.upNavigation = upNavigation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // upNavigation picks exitCompose, otherwise callSuperOnBackPressed; the pressed button in
        // which is ignored.
        if (upNavigation) {
            activity.exitCompose();
        } else {
            activity.callSuperOnBackPressed();
        }
    }
}
