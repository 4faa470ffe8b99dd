/*
 * Dialog button handler that leaves the compose screen along one of two routes fixed at
 * construction; the button index passed to onClick plays no part in the choice.
 */
package com.tallevio.message;

import android.content.DialogInterface;

class ComposeExitDialogListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;
    /**
     * Fixed per instance, so each route needs its own listener.
     */
    final boolean upNavigation;

    ComposeExitDialogListener(ComposeMessageActivity activity, boolean upNavigation) {
        this.activity = activity;
        this.upNavigation = upNavigation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unlike ComposeSaveDialogListener, nothing is saved first; upNavigation picks exitCompose
        // over the back path.
        if (upNavigation) {
            activity.exitCompose();
        } else {
            activity.callSuperOnBackPressed();
        }
    }


}
