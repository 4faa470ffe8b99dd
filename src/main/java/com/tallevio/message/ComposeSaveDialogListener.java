package com.tallevio.message;

import android.content.DialogInterface;

class ComposeSaveDialogListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;
    final boolean proceed;

    ComposeSaveDialogListener(ComposeMessageActivity activity, boolean proceed) {
        this.activity = activity;
        this.proceed = proceed;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The draft is saved before either path, so both leaving and going back keep the edits.
        activity.saveDraft();
        if (proceed) {
            activity.exitCompose();
        } else {
            activity.callSuperOnBackPressed();
        }
    }
}
