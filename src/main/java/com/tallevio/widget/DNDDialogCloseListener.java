/*
 * Forwards any dismissal of the do-not-disturb dialog to the widget's dismissDialog, the same
 * method that the cancel and OK listeners call.
 */
package com.tallevio.widget;

import android.content.DialogInterface;

class DNDDialogCloseListener implements DialogInterface.OnDismissListener {
    final DNDSwitchWidget widget;

    DNDDialogCloseListener(DNDSwitchWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        widget.dismissDialog();
    }
}
