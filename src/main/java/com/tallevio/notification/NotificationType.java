package com.tallevio.notification;

import java.util.HashMap;
import java.util.Map;

/**
 * The constant names are the codes fromString matches, so renaming a constant changes which
 * strings parse.
 */
public enum NotificationType {
    //Assign request
    mar("Messenger Assign Request"),
    //Messenger Accepted Mission
    mam("Messenger Accepted Mission"),
    //Messenger Rejected Mission
    mrm("Messenger Rejected Mission"),
    sft("Start Fine Tracking"),
    rad("Recipient Accepted Delivery"),
    rdd("Recipient Denied Delivery"),
    rfr("Request For Review"),
    //mission Complete Notice
    mcn("Mission Complete Notice"),
    /** an unknown value */
    unknown("Unknown");

    private final String label;

    /**
     * Enum value mappings to strings
     */
    private static final Map<String, NotificationType> lookup = new HashMap<>();

    static {
        for (NotificationType s : NotificationType.values()) {
            lookup.put(s.name().toLowerCase(), s);
        }
    }

    /**
     * Returns the enum value from the string passed in.
     */
    public static NotificationType fromString(String value) {
        // Matches the lower-cased constant name, not the label: "MAR" gives mar, "Messenger Assign
        // Request" gives unknown, and null gives unknown.
        final NotificationType result = value != null ? lookup.get(value.toLowerCase()) : null;
        return result == null ? unknown : result;
    }

    private NotificationType(String label) {
        this.label = label;
    }

}
