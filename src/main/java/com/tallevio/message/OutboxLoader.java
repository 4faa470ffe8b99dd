/*
 * Runs one Parse query in the background for the messages in which the current user has the sender
 * role, newest first by createdAt. The list, or the ParseException, goes into an OutboxResult.
 */
package com.tallevio.message;

import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.tallevio.ResultLoader;
import com.tallevio.user.CurrentUser;

/**
 * Loads the messages the user sent, drafts included, newest first.
 */
class OutboxLoader extends ResultLoader<OutboxResult> {


    OutboxLoader(Context context) {
        super(context);
    }

    @Override
    public OutboxResult loadInBackground() {
        OutboxResult outboxResult = new OutboxResult();
        try {
            ParseQuery<Message> query = Message.createQueryForRole(CurrentUser.get().getPublicUser(), MessageParticipant.SENDER);
            query.orderByDescending("createdAt");
            outboxResult.messages = query.find();
            // Set only after find returns; after an exception it stays false and messages stays
            // null.
            outboxResult.succeeded = true;
        } catch (ParseException e) {
            Log.e("SAPPOutbox", String.format("Failed to get the outbox: [%d] %s", e.getCode(), e.getMessage()), e);
            outboxResult.error = e;
        }
        return outboxResult;
    }
}
