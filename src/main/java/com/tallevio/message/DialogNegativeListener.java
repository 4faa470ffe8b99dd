package com.tallevio.message;

import android.content.DialogInterface;

class DialogNegativeListener implements DialogInterface.OnClickListener {
    final MessageDetailActivity activity;

    DialogNegativeListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * The negative button is the only dialog path that deletes the message.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.deleteMessage();
    }
}
