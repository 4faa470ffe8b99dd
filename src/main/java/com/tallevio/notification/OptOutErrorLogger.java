package com.tallevio.notification;

import android.util.Log;

import com.tallevio.message.Message;

/**
 * Same behaviour as OptInErrorLogger, for opting out: logs when task.getError() is non-null and
 * always returns null.
 */
class OptOutErrorLogger implements bolts.Continuation<Message, Object> {
    final NotificationHandlingReceiver receiver;
    final String notificationId;

    OptOutErrorLogger(NotificationHandlingReceiver receiver, String notificationId) {
        this.receiver = receiver;
        this.notificationId = notificationId;
    }

    @Override
    public Object then(bolts.Task<Message> task) throws Exception {
        if (task.getError() != null) {
            Log.e("SAPPOptIn", String.format("Error opting out from notification for notification %s", notificationId), task.getError());
        }

        return null;
    }
}
