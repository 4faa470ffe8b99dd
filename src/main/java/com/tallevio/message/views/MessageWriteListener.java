/*
 * Callbacks for changes to the body text and for requests for a custom action.
 */
package com.tallevio.message.views;

public interface MessageWriteListener {
	void onBodyChanged();

	void onCustomActionRequested();
}
