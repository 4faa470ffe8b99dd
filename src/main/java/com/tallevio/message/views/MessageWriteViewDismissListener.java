/*
 * Sends a dialog's dismiss event to MessageWriteView.dismissDialog, passing along the dialog that
 * was dismissed.
 */
package com.tallevio.message.views;

import android.content.DialogInterface;

class MessageWriteViewDismissListener implements DialogInterface.OnDismissListener {
	final MessageWriteView writeView;

	MessageWriteViewDismissListener(final MessageWriteView instance) {
		writeView = instance;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		writeView.dismissDialog(dialog);
	}
}
