/*
 * Notification loader whose settings select the notifications to count: sent or received status,
 * six listed types, newest fields ordered by createdAt. Parse queries the network first and uses
 * the cache only if that fails.
 */
package com.tallevio;

import android.content.Context;

import com.parse.ParseQuery;
import com.tallevio.notification.NotificationLoader;
import com.tallevio.notification.NotificationStatus;
import com.tallevio.notification.NotificationType;

import java.util.Arrays;
import java.util.List;

class NotificationCountLoader extends NotificationLoader {

    public NotificationCountLoader(Context ctx) {
        super(ctx);
    }

    @Override
    protected ParseQuery.CachePolicy getCachePolicy() {
        return ParseQuery.CachePolicy.NETWORK_ELSE_CACHE;
    }

    @Override
    protected List<String> getStatuses() {
        // Statuses and types are sent as enum names, so renaming an enum constant changes the
        // values queried.
        return Arrays.asList(NotificationStatus.sent.name(), NotificationStatus.received.name());
    }

    @Override
    protected List<String> getTypes() {
        return Arrays.asList(
                NotificationType.mar.name(),
                NotificationType.mam.name(),
                NotificationType.mrm.name(),
                NotificationType.rfr.name(),
                NotificationType.sft.name(),
                NotificationType.mcn.name());
    }

    @Override
    protected String getOrderField() {
        return "createdAt";
    }

}
