package com.tallevio.notification.types;

import com.tallevio.message.MessageRole;
import com.tallevio.notification.NotificationType;

public class MessageIssueException extends ValidationException {

    private final MessageRole message;

    /**
     * The role is stored in the field named message, the same way MessageValidationException does
     * it.
     */
    public MessageIssueException(String message, NotificationType type, MessageRole role) {
        super(message, type);
        this.message = role;
    }


}
