package com.tallevio;

import android.net.Uri;

import com.tallevio.notification.NotificationType;
import com.tallevio.notification.ParseNotification;

public class DeepLinks {

    public static final Uri messageDetailUri(String messageId) {
        return Uri.parse(String.format("%s/message/%s/detail", "sa://com.tallevio.android", messageId));
    }

    public static Uri messageComposeUri(String messageId) {
        return Uri.parse(String.format("%s/message/%s/compose", "sa://com.tallevio.android", messageId));
    }

    public static Uri messageMissionUri(String messageId) {
        return Uri.parse(String.format("%s/message/%s/mission", "sa://com.tallevio.android", messageId));
    }

    public static Uri notificationUri(String notificationId, NotificationType type) {
        // type.name() is joined into the format pattern itself and becomes the last path segment,
        // e.g. ".../notification/xyz/mar".
        return Uri.parse(String.format("%s/notification/%s/" + type.name(), "sa://com.tallevio.android", notificationId));
    }

    public static Uri notificationUriFor(ParseNotification notification) {
        return notificationUri(notification.getObjectId(), notification.getType());
    }

    public static Uri userUri(String userId) {
        return Uri.parse(String.format("%s/user/%s", "sa://com.tallevio.android", userId));
    }

}
