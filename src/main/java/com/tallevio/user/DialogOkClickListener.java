/*
 * Closes the given AlertDialogPro when its view is clicked; SelfieImagePicker attaches it to the
 * OK button of its error dialog.
 */
package com.tallevio.user;

import android.view.View;

import com.alertdialogpro.AlertDialogPro;

final class DialogOkClickListener implements View.OnClickListener {

    final AlertDialogPro dialog;

    DialogOkClickListener(AlertDialogPro dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
