package com.tallevio.notification.types;

import com.tallevio.message.MessageRole;
import com.tallevio.notification.NotificationType;

/**
 * ValidationException that also records the MessageRole involved in the failed check.
 */
public class MessageValidationException extends ValidationException {

    private final MessageRole message;

    public MessageValidationException(String reason, NotificationType type, MessageRole message) {
        super(reason, type);
        this.message = message;
    }
}
