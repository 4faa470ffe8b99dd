/*
 * Calls MessageWriteView.updateKeyboardLayout on every global layout pass of the view tree it is
 * registered with.
 */
package com.tallevio.message.views;

import android.view.ViewTreeObserver;

class MessageWriteViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final MessageWriteView writeView;

	MessageWriteViewLayoutListener(final MessageWriteView instance) {
		writeView = instance;
	}

	@Override
	public void onGlobalLayout() {
		writeView.updateKeyboardLayout();
	}
}
