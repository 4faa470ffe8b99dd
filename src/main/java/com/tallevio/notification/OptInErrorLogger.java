package com.tallevio.notification;

import android.util.Log;

import com.tallevio.message.Message;

/**
 * then() logs only when task.getError() is non-null, tagged with notificationId, and always returns null;
 * receiver is stored but not read here.
 */
class OptInErrorLogger implements bolts.Continuation<Message, Object> {
    OptInErrorLogger(NotificationHandlingReceiver receiver, String notificationId) {
        this.receiver = receiver;
        this.notificationId = notificationId;
    }

    final NotificationHandlingReceiver receiver;
    final String notificationId;

    @Override
    public Object then(bolts.Task<Message> task) throws Exception {
        if (task.getError() != null) {
            Log.e("SAPPOptIn", String.format("Error opting in from notification for notification %s", notificationId), task.getError());
        }
        return null;
    }
}
