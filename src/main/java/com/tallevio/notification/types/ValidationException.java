/*
 * Checked exception for a failed notification check, carrying the NotificationType it concerns.
 */
package com.tallevio.notification.types;

import com.tallevio.notification.NotificationType;

public class ValidationException extends Exception {

    protected final NotificationType type;

    public ValidationException(String reason, NotificationType type) {
        super(reason);
        this.type = type;
    }

}
