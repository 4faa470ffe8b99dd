package com.tallevio.notification;

import android.content.Context;

import com.tallevio.message.Message;

class DeclineContinuation implements a.l<ParseNotification, Message> {
    final NotificationHandlingReceiver receiver;
    final Context context;

    DeclineContinuation(NotificationHandlingReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public Message then(a.m<ParseNotification> task) throws Exception {
        // A non-null task.f() is rethrown before task.e() is read.
        if (task.f() != null) {
            throw task.f();
        }
        ParseNotification pl = task.e();
        // Mirrors AcceptContinuation, but cancels delivery authorization before marking the
        // notification read.
        pl.getMessage().cancelDeliveryAuthorization();
        pl.markAsRead(context);

        return pl.getMessage();
    }
}
