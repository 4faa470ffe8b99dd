package com.tallevio.notification;

import android.content.Context;

import com.tallevio.message.Message;

class AcceptContinuation implements bolts.Continuation<ParseNotification, Message> {
    final NotificationHandlingReceiver receiver;
    final Context context;

    AcceptContinuation(NotificationHandlingReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public Message then(bolts.Task<ParseNotification> task) throws Exception {
        // A non-null task.getError() is rethrown, so task.getResult() is read only when there was none.
        if (task.getError() != null) {
            throw task.getError();
        }
        ParseNotification notification = task.getResult();
        // Delivery is authorized before the notification is marked read; the same message object
        // is returned. A notification whose message is gone is only marked read.
        if (notification.getMessage() != null) {
            notification.getMessage().authorizeDelivery();
        }
        notification.markAsRead(context);

        return notification.getMessage();
    }
}
