package com.tallevio.user;

import android.view.View;

/**
 * Closes the unsupported-device dialog when its OK view is clicked.
 */
final class DialogOkClickListener implements View.OnClickListener {

    final com.alertdialogpro.a_2 dialog;

    DialogOkClickListener(com.alertdialogpro.a_2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
