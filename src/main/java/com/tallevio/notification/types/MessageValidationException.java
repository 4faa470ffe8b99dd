package com.tallevio.notification.types;

import com.tallevio.message.MessageParticipant;
import com.tallevio.notification.NotificationType;

/**
 * ValidationException that also records the MessageParticipant involved in the failed check.
 */
public class MessageValidationException extends ValidationException {

    private final MessageParticipant role;

    public MessageValidationException(String reason, NotificationType type, MessageParticipant role) {
        super(reason, type);
        this.role = role;
    }
}
