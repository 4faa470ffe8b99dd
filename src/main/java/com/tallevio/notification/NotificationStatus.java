/*
 * Maps status strings to constants case-insensitively through a table keyed by lowercase names;
 * null or unrecognized input becomes unknown.
 */
package com.tallevio.notification;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification read state enum.
 */
public enum NotificationStatus {
    created, sent, failed, received, read, unknown;

    private static final Map<String, NotificationStatus> lookup = new HashMap<>();

    static {
        for (NotificationStatus s : NotificationStatus.values()) {
            lookup.put(s.name().toLowerCase(), s);
        }
    }

    public static NotificationStatus fromString(String value) {
        final NotificationStatus result = value != null ? lookup.get(value.toLowerCase()) : null;
        // For example, "READ" yields read and "done" yields unknown.
        return result == null ? unknown : result;
    }
}
