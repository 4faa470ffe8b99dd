package com.tallevio.message;

import com.parse.ParseException;

/**
 * Told how a status change started through MessageStatusController ended.
 */
public interface MessageActionListener {

    void onStatusChanged(Message message, MessageStatus oldStatus, MessageStatus newStatus);

    /**
     * @param saveError the error of the save or cloud call that makes the change, or null
     * @param fetchError the error raised after it, such as a MessageFetchException when only the
     *                   fetch that follows the change failed, or null
     */
    void onStatusChangeFailed(ParseException saveError, Exception fetchError, MessageStatus oldStatus, MessageStatus newStatus);
}
