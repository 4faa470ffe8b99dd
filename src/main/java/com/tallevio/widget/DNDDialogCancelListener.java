/*
 * A cancelled dialog goes through the widget's dismissDialog, as OK does, without reading the
 * don't-show-again box.
 */
package com.tallevio.widget;

import android.content.DialogInterface;

class DNDDialogCancelListener implements DialogInterface.OnCancelListener {
    final DNDSwitchWidget widget;

    DNDDialogCancelListener(DNDSwitchWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        widget.dismissDialog();
    }
}
