/*
 * Holds the outcome of one message load; MessageLoader.loadMessage fills it and
 * MessageLoaderCallbacks reads it.
 */
package com.tallevio.mission;

import com.parse.ParseException;
import com.tallevio.message.Message;

public class MessageLoadResult {
	public ParseException error;
	public Message message;
	public boolean loaded;
	public boolean fromNetwork;
}
