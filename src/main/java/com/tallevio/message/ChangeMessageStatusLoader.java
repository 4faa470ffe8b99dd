package com.tallevio.message;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.parse.ParseException;
import com.tallevio.ResultLoader;

/**
 * Moves one message to a new status in the background, through Message.changeStatus. A message
 * that was never saved, or has unsaved edits, is saved first when it is to be assigned, because
 * the assignment sends its id and its messenger's to the server.
 */
class ChangeMessageStatusLoader extends ResultLoader<ChangeMessageStatusLoader.StatusChangeResult> {

    static class StatusChangeResult {
        MessageStatus oldStatus;
        MessageStatus newStatus;
        ParseException saveError;
        Exception fetchError;

        boolean succeeded() {
            return saveError == null && fetchError == null;
        }
    }

    private final Message message;
    private final MessageStatus newStatus;
    private final Bundle extras;

    ChangeMessageStatusLoader(Context context, Message message, MessageStatus newStatus, Bundle extras) {
        super(context);
        this.message = message;
        this.newStatus = newStatus;
        this.extras = extras;
    }

    public Message getMessage() {
        return message;
    }

    public MessageStatus getNewStatus() {
        return newStatus;
    }

    /**
     * True until the change has ended, one way or the other.
     */
    public boolean isPending() {
        return !hasResult();
    }

    @Override
    public StatusChangeResult loadInBackground() {
        StatusChangeResult changeResult = new StatusChangeResult();
        changeResult.oldStatus = message.getStatus();
        changeResult.newStatus = newStatus;
        try {
            if (newStatus == MessageStatus.assigned && (message.getObjectId() == null || message.isDirty())) {
                message.save();
            }
            message.changeStatus(newStatus, extras);
        } catch (ParseException e) {
            Log.e("SAPPMsgStatus", String.format("Failed to change message %s status from %s to %s: (%d) %s",
                    message.getObjectId(), changeResult.oldStatus, newStatus, e.getCode(), e.getMessage()), e);
            changeResult.saveError = e;
        } catch (MessageFetchException | RuntimeException e) {
            Log.e("SAPPMsgStatus", String.format("Failed to change message %s status from %s to %s",
                    message.getObjectId(), changeResult.oldStatus, newStatus), e);
            changeResult.fetchError = e;
        }
        return changeResult;
    }
}
