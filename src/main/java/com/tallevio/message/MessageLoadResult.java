package com.tallevio.message;

import com.parse.ParseException;

class MessageLoadResult {
    /**
     * Nonnull if a message was loaded.
     */
    Message message;

    /**
     * True if the message's sender is not the current user.
     */
    public boolean senderChanged;

    /**
     * A load error, if loading the message failed.
     */
    ParseException loadError;

    /**
     * Set when the saved recipient could not be fetched again; loading still succeeds.
     */
    public ParseException recipientError;

    /**
     * Same for the saved messenger.
     */
    public ParseException messengerError;
}
