/*
 * Message lifecycle states, with case-insensitive lookup by name.
 */
package com.tallevio.message;

import java.util.HashMap;
import java.util.Map;

public enum MessageStatus {

    unknown,
    created,
    assigned,
    floating,
    deliveryAuthorization,
    delivering,
    waitingForReview,
    archived,
    canceled;

    private static final Map<String,MessageStatus> lookup = new HashMap<>();
    static {
        for (MessageStatus status : values()) {
            // Keys are lower-cased names; for example, deliveryAuthorization is stored as
            // "deliveryauthorization".
            lookup.put(status.name().toLowerCase(), status);
        }
    }

    public static MessageStatus fromName(String name) {
        MessageStatus status = null;
        if (name != null) {
            status = lookup.get(name.toLowerCase());
        }
        // Null or unrecognized names map to unknown, so callers never get null.
        return status == null ? unknown : status;
    }
}
