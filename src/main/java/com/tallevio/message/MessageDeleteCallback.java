/*
 * Receives the outcome of the detail screen's background delete. A failure is logged with the
 * message id and the Parse error code, and in both cases the activity's onMessageDeleted decides
 * what the user sees.
 */
package com.tallevio.message;

import android.util.Log;

import com.parse.DeleteCallback;
import com.parse.ParseException;

class MessageDeleteCallback implements DeleteCallback {
    final MessageDetailActivity activity;

    MessageDeleteCallback(MessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(ParseException e) {
        if (e != null) {
            Log.e("SAPPMsgDetail", String.format("Failed to delete message %s: (%d) %s", activity.messageId, e.getCode(), e.getMessage()));
        }
        activity.onMessageDeleted(e);
    }
}
