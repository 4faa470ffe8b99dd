package com.tallevio.notification;

import android.util.Log;

import com.tallevio.message.Message;

/**
 * then() logs only when task.f() is non-null, tagged with notificationId, and always returns null;
 * receiver is stored but not read here.
 */
class OptInErrorLogger implements a.l<Message, Object> {
    OptInErrorLogger(NotificationHandlingReceiver receiver, String notificationId) {
        this.receiver = receiver;
        this.notificationId = notificationId;
    }

    final NotificationHandlingReceiver receiver;
    final String notificationId;

    @Override
    public Object then(a.m<Message> task) throws Exception {
        if (task.f() != null) {
            Log.e("SAPPOptIn", String.format("Error opting in from notification for notification %s", notificationId), task.f());
        }
        return null;
    }
}
