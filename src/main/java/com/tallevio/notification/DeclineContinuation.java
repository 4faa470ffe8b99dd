/*
 * Bolts continuation that rethrows a failed task's error; otherwise it cancels delivery
 * authorization on the notification's message when there is one, marks the notification read with
 * the stored context, and returns that message, which may be null.
 */
package com.tallevio.notification;

import android.content.Context;

import com.tallevio.message.Message;

class DeclineContinuation implements bolts.Continuation<ParseNotification, Message> {
    final NotificationHandlingReceiver receiver;
    final Context context;

    DeclineContinuation(NotificationHandlingReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public Message then(bolts.Task<ParseNotification> task) throws Exception {
        // A non-null task.getError() is rethrown before task.getResult() is read.
        if (task.getError() != null) {
            throw task.getError();
        }
        ParseNotification notification = task.getResult();
        if (notification.getMessage() != null) {
            notification.getMessage().cancelDeliveryAuthorization();
        }
        // The notification is marked read even when its message is gone, and only after the
        // authorization change.
        notification.markAsRead(context);

        return notification.getMessage();
    }
}
