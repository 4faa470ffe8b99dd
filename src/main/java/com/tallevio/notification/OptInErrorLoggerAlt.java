package com.tallevio.notification;

import android.util.Log;

import com.tallevio.message.Message;

/**
 * Same behaviour as OptInErrorLogger: logs when task.f() is non-null and always returns null.
 */
class OptInErrorLoggerAlt implements a.l<Message, Object> {
    final NotificationHandlingReceiver receiver;
    final String notificationId;

    OptInErrorLoggerAlt(NotificationHandlingReceiver receiver, String notificationId) {
        this.receiver = receiver;
        this.notificationId = notificationId;
    }

    @Override
    public Object then(a.m<Message> task) throws Exception {
        if (task.f() != null) {
            Log.e("SAPPOptIn", String.format("Error opting in from notification for notification %s", notificationId), task.f());
        }

        return null;
    }
}
