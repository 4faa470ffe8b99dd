package com.tallevio.message;

import android.content.DialogInterface;

class ComposeChoiceDialogListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;
    final boolean proceed;

    ComposeChoiceDialogListener(ComposeMessageActivity activity, boolean proceed) {
        this.activity = activity;
        this.proceed = proceed;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // proceed picks exitCompose, otherwise callSuperOnBackPressed; the pressed button in which
        // is ignored.
        if (proceed) {
            activity.exitCompose();
        } else {
            activity.callSuperOnBackPressed();
        }
    }
}
