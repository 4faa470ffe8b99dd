package com.tallevio.message;

import com.parse.ParseException;

/**
 * The status change went through on the server, but the fetch that follows it failed. The local
 * copy of the message is stale; the statuses tell what the change was.
 */
public class MessageFetchException extends Exception {

    private final MessageStatus initialStatus;
    private final MessageStatus updatedStatus;

    public MessageFetchException(ParseException cause, MessageStatus initialStatus, MessageStatus updatedStatus) {
        super(cause.getMessage(), cause);
        this.initialStatus = initialStatus;
        this.updatedStatus = updatedStatus;
    }

    /**
     * The code of the ParseException the fetch failed with.
     */
    public int getCode() {
        return ((ParseException) getCause()).getCode();
    }

    /**
     * The status before the change.
     */
    public MessageStatus getInitialStatus() {
        return initialStatus;
    }

    /**
     * The status the change moved the message to.
     */
    public MessageStatus getUpdatedStatus() {
        return updatedStatus;
    }
}
