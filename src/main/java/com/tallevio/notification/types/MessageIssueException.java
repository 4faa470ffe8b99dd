package com.tallevio.notification.types;

import com.tallevio.message.MessageParticipant;
import com.tallevio.notification.NotificationType;

public class MessageIssueException extends ValidationException {

    private final MessageParticipant role;

    /**
     * The role is stored the same way MessageValidationException does it.
     */
    public MessageIssueException(String message, NotificationType type, MessageParticipant role) {
        super(message, type);
        this.role = role;
    }


}
