/*
 * Sends a dialog's cancel event to MessageWriteView.dismissDialog, so a cancel is handled the same
 * way as a dismiss.
 */
package com.tallevio.message.views;

import android.content.DialogInterface;

class MessageWriteViewCancelListener implements DialogInterface.OnCancelListener {
	final MessageWriteView writeView;

	MessageWriteViewCancelListener(final MessageWriteView instance) {
		writeView = instance;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Forward the cancel event to dismiss
		writeView.dismissDialog(dialog);
	}
}
