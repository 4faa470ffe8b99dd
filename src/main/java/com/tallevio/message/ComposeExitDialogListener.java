package com.tallevio.message;

import android.content.DialogInterface;

class ComposeExitDialogListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;
    final boolean proceed;

    ComposeExitDialogListener(ComposeMessageActivity activity, boolean proceed) {
        this.activity = activity;
        this.proceed = proceed;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Unlike ComposeSaveDialogListener, nothing is saved first; proceed picks exitCompose over
        // the back path.
        if (proceed) {
            activity.exitCompose();
        } else {
            activity.callSuperOnBackPressed();
        }
    }


}
