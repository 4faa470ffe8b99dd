package com.tallevio.notification;

import android.content.Context;

import com.tallevio.message.Message;

class AcceptContinuation implements a.l<ParseNotification, Message> {
    final NotificationHandlingReceiver receiver;
    final Context context;

    AcceptContinuation(NotificationHandlingReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public Message then(a.m<ParseNotification> task) throws Exception {
        // A non-null task.f() is rethrown, so task.e() is read only when there was none.
        if (task.f() != null) {
            throw task.f();
        }
        ParseNotification pl = task.e();
        // Delivery is authorized before the notification is marked read; the same message object
        // is returned.
        pl.getMessage().authorizeDelivery();
        pl.markAsRead(context);

        return pl.getMessage();
    }
}
