package com.tallevio.widget;

import android.view.View;

import com.tallevio.AppPreferences;

/**
 * A ticked "don't show again" box turns the dialog off for later. The dialog is closed either way.
 */
class DNDOkButtonListener implements View.OnClickListener {
    final DNDSwitchWidget widget;

    DNDOkButtonListener(DNDSwitchWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onClick(View v) {
        if (widget.dontShowAgainBox.isChecked()) {
            AppPreferences.getInstance(widget.getContext()).setShowDndDialog(false);
        }
        widget.dismissDialog();
    }
}
