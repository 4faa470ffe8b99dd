/*
 * Combines several ValidationExceptions into one. Its message counts them and joins their
 * messages, and it stores the given list reference rather than a copy.
 */
package com.tallevio.notification.types;

import com.tallevio.notification.NotificationType;

import java.util.ArrayList;

public class ValidationIssuesException extends ValidationException {

    private final ArrayList<ValidationException> issues;

    /**
     * Static because it runs inside the super(...) call, before the instance exists. For two
     * issues with messages "a" and "b" it returns "2 validation issues: a | b", and an empty list
     * gives "0 validation issues: ".
     */
    private static String buildMessage(ArrayList<ValidationException> issues) {
        StringBuilder sb = new StringBuilder();
        sb.append(issues.size()).append(" validation issues: ");

        boolean firstFlag = true;
        for (ValidationException issue : issues) {
            if (firstFlag) {
                firstFlag = false;
            } else {
                sb.append(" | ");
            }
            sb.append(issue.getMessage());
        }
        return sb.toString();
    }


    public ValidationIssuesException(NotificationType type, ArrayList<ValidationException> issues) {
        super(buildMessage(issues), type);
        this.issues = issues;
    }
}
