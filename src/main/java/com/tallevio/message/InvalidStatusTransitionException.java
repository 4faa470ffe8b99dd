package com.tallevio.message;

/**
 * Thrown when a message is moved to a status that is not allowed from its current one.
 */
public class InvalidStatusTransitionException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; both statuses appear in the message.
     */
    public InvalidStatusTransitionException(MessageStatus previousStatus, MessageStatus status) {
        super(String.format("Invalid message status transition: [%s] -> [%s]", previousStatus, status));
    }
}
