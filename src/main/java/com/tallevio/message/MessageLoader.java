/*
 * Loads or creates the message being composed on a background thread and hands the activity a
 * MessageLoadResult. With a saved message id it fetches that message and accepts it only in
 * floating or created status; otherwise it creates a new one. It then checks the sender against
 * the current user and, for dirty saved state, restores recipient, messenger and body. The result
 * is cached, so a restarted loader redelivers it without loading again.
 */
package com.tallevio.message;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.PublicUser;

class MessageLoader extends AsyncTaskLoader<MessageLoadResult> {
    private final ComposeMessageActivity.MessageSavedState savedState;

    /**
     * Last result kept across stops and starts; onStartLoading redelivers it.
     */
    private MessageLoadResult result;

    public MessageLoader(Context context, ComposeMessageActivity.MessageSavedState savedState) {
        super(context);
        this.savedState = savedState;
    }

    @Override
    public MessageLoadResult loadInBackground() {
        return loadResult();
    }

    @Override
    public void deliverResult(MessageLoadResult data) {
        // Every delivery passes through setResult, so the result is cached before the base class
        // hands it on.
        setResult(data);
    }

    public MessageLoadResult loadResult() {
        ComposeMessageActivity.MessageSavedState state = savedState;
        PublicUser currentUser = CurrentUser.get().getPublicUser();

        // Stays true only on the new-message path; it gates the recipient restore, so an edited
        // message keeps its stored recipient.
        boolean createNewMessage = true;
        MessageLoadResult result = new MessageLoadResult();

        if (state != null && state.messageId != null) {
            // edit an existing message object
            try {
                // A failed fetch jumps to the catch below with result.message still null.
                result.message = Message.createQuery().get(state.messageId);
                // only do stuff on floating & created messages!
                if (MessageStatus.floating == result.message.getStatus() ||
                        MessageStatus.created == result.message.getStatus()) {
                    createNewMessage = false;
                } else {
                    // A wrong status becomes a load error, but result.message stays set, so the
                    // sender check and messenger and body restore below still run on it.
                    throw new ParseException(ParseException.OTHER_CAUSE, "can't edit message in status " + result.message.getStatus());
                }
            } catch (ParseException e) {
                Log.e("SAPPComposeMsg", String.format("Error fetching message %s: [%d] %s", state.messageId, e.getCode(), e.getMessage()), e);
                createNewMessage = false;
                result.loadError = e;
            }
        } else {
            // preload the user
            try {
                // A failed fetch is only logged; a new message is still created.
                currentUser.fetchIfNeeded();
            } catch (ParseException e) {
                Log.w("SAPPComposeMsg", String.format("Error fetching sender %s: [%d] %s", currentUser.getObjectId(), e.getCode(), e.getMessage()), e);
            }

            result.message = Message.create();
        }
        if (result.message != null) {
            // A message without a sender gets the current user; a stored sender with another
            // object id is left in place and only sets senderChanged.
            if (result.message.getSender() == null) {
                result.message.setSender(currentUser);
            } else {
                // make sure we are sending this from the current user!
                if (!result.message.getSender().getObjectId().equals(currentUser.getObjectId())) {
                    // this is a different sender!
                    result.senderChanged = true;
                }
            }
            /** restore state */
            if (state != null && state.dirty) {
                ParseQuery<PublicUser> query = PublicUser.query();
                // The recipient and messenger lookups share this query, which reads the cache
                // before the network.
                query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
                // Only for a new message, and only when the saved id differs from the current
                // recipient: for example, a saved id with no recipient yet triggers one lookup.
                if (createNewMessage && state.recipientId != null && (
                        result.message.getRecipient() == null ||
                                !result.message.getRecipient().getObjectId().equals(state.recipientId)
                )) {
                    try {
                        // need to re-lookup recipient
                        PublicUser user = query.get(state.recipientId);
                        result.message.setRecipient(user);
                    } catch (ParseException e) {
                        Log.w("SAPPComposeMsg", String.format("Couldn't get the previous selected recipient '%s': [%d] %s", state.recipientId, e.getCode(), e.getMessage()));
                        // A failed lookup does not stop the load; the error is carried in the
                        // result instead.
                        result.recipientError = e;
                    }
                }
                // Unlike the recipient, the messenger is restored for edited messages too.
                if (state.messengerId != null &&
                        (result.message.getMessenger() == null ||
                                !result.message.getMessenger().getObjectId().equals(state.messengerId))) {
                    try {
                        // need to re-lookup messenger
                        result.message.setMessenger(query.get(state.messengerId));
                    } catch (ParseException e) {
                        Log.w("SAPPComposeMsg", String.format("Couldn't get the previous selected messenger '%s': [%d] %s", state.messengerId, e.getCode(), e.getMessage()));
                        result.messengerError = e;
                    }
                }
                // A null saved body leaves the message's body unchanged.
                if (state.body != null) {
                    result.message.setBody(state.body);
                }
            }
        }

        return result;
    }

    public void setResult(MessageLoadResult result) {
        // After a reset the result is dropped; while stopped it is cached but not delivered.
        if (!isReset()) {
            this.result = result;

            if (isStarted()) {
                super.deliverResult(result);
            }
        }
    }

    @Override
    protected void onStartLoading() {
        // Redeliver any cached result at once, then load again only if content changed, as
        // ReloadClickListener requests, or nothing is cached yet.
        if (result != null) {
            setResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }
}
