/*
 * Receives the outcome of one message load: either the failure or the loaded message.
 */
package com.tallevio.mission;

import com.parse.ParseException;
import com.tallevio.message.Message;

public interface MessageLoadCallback {

	public void onFailure(ParseException error);

	/**
	 * fromNetwork is true when the message came from the network query rather than the local
	 * cache.
	 */
	public void onMessageReady(final Message message, final boolean fromNetwork);
}
