/*
 * Roles toward a message; SENDER sends back navigation to the outbox.
 */
package com.tallevio.message;

public enum  MessageParticipant {
    SENDER,
    MESSENGER,
    RECIPIENT,
    NO_ONE
}
