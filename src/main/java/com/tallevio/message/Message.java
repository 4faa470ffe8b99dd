/*
 * Models a delivery message stored as a Parse object and moves it through a status state machine:
 * created, floating, assigned, deliveryAuthorization, delivering, waitingForReview and archived.
 * changeStatus looks at the current and requested status and picks one transition method. Most
 * transitions call a Parse Cloud function with the message id and then fetch() to load the result,
 * turning a failed reload into MessageFetchException. Role checks compare the current user's
 * public user object id with the sender, messenger and recipient pointers. The class also builds
 * compose intents, queries that include those pointers, status labels and a body text with
 * highlighted action tags.
 */
package com.tallevio.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.parse.ParseACL;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.tallevio.RemoteConfig;
import com.tallevio.android.R;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.PublicUser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps this subclass to the Parse class named Message, which is the class
 * ParseQuery.getQuery(Message.class) reads.
 */
@ParseClassName("Message")
public class Message extends ParseObject {



    /**
     * Matches an action tag with any attributes and captures its inner text in group 1. The lazy
     * .*? stops at the first closing tag, so two tags in one body give two matches. The inner text
     * cannot span a line break, because . excludes line terminators by default.
     */
    public static final Pattern actionPattern = Pattern.compile("<action[^>]*>(.*?)</action>");


    /**
     * Convert a message status to a user-friendly text.
     * @param status the message status
     * @return the user friendly text for this status
     */
    public static final CharSequence getStatusText(Context context, MessageStatus status) {
        // deliveryAuthorization and delivering share one label, archived is shown as delivered,
        // and any other status, canceled for example, gets the unknown label. A null status throws
        // NullPointerException at the switch.
        switch (status) {
            case created:
                return context.getText(R.string.msgStatusDraft);
            case floating:
                return context.getText(R.string.msgStatusFloating);
            case assigned:
                return context.getText(R.string.msgStatusAssigned);
            case deliveryAuthorization:
            case delivering:
                return context.getText(R.string.msgStatusDelivering);
            case waitingForReview:
                return context.getText(R.string.msgStatusWaitingForReview);
            case archived:
                return context.getText(R.string.msgStatusDelivered);
            default:
                return context.getText(R.string.msgStatusUnknown);
        }
    }

    /*
     * Intent Start point
     */

    public static Intent createComposeIntent(Context context) {
        return ComposeMessageActivity.createIntent(context);
    }

    public static Intent createWriteIntent(Context context, String messageId) {
        // Opens the compose screen for an existing message at a given step. getWriteIntent and
        // getChooseMessengerIntent pass this message's object id here.
        return ComposeMessageActivity.createIntentForMessage(context, messageId, ComposeStep.WRITE);
    }

    public static Intent createChooseMessengerIntent(Context context, String messageId) {
        return ComposeMessageActivity.createIntentForMessage(context, messageId, ComposeStep.CHOSE_MESSENGER);
    }


    /*
     * Queries
     */
    public static ParseQuery<Message> createQuery() {
        // Every query includes the sender, recipient and messenger pointers, so the returned
        // messages come with those users' data, such as the first names that getFormattedBody
        // reads.
        ParseQuery<Message> query = ParseQuery.getQuery(Message.class);
        query.include(Message.KEY_SENDER);
        query.include(Message.KEY_RECIPIENT);
        query.include(Message.KEY_MESSENGER);
        return query;
    }

    /**
     * Filters on the pointer field that matches the role. NO_ONE, and any role other than the
     * three participants, throws UnsupportedOperationException.
     */
    public static ParseQuery<Message> createQueryForRole(PublicUser currentUser, MessageParticipant role) {
        ParseQuery<Message> query = createQuery();
        switch (role) {
            case SENDER:
                query.whereEqualTo(KEY_SENDER, currentUser);
                break;
            case MESSENGER:
                query.whereEqualTo(KEY_MESSENGER, currentUser);
                break;
            case RECIPIENT:
                query.whereEqualTo(KEY_RECIPIENT, currentUser);
                break;
            default:
                throw new UnsupportedOperationException(String.format("Query messaged for role %s is not supported", role));
        }
        return query;
    }


    /*
     * Constructor
     */

    public static Message create() {
        // Returns a new message already prepared as a draft, with status created and a restricted
        // ACL.
        return new Message().initializeDraft();
    }

    private static SpannableStringBuilder appendSpan(
            SpannableStringBuilder builder, String text, Object span, int flags) {
        // On API 21 and above the builder appends and sets the span in one call. Both branches
        // leave the span covering exactly the appended text and return the same builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return builder.append(text, span, flags);
        } else {
            // append(text, span, flags) only exists from API 21, set the span by hand
            int start = builder.length();
            builder.append(text);
            // start is the length before appending, so the span covers the new text. For example,
            // a builder holding 10 characters plus " [GO] " (6 characters) gets a span from 10 to
            // 16.
            builder.setSpan(span, start, builder.length(), flags);
            return builder;
        }
    }

    /*
     * Builders Methods
     */

    private Message initializeDraft() {
        setStatus(MessageStatus.created);

        ParseACL acl = null;

        // The ACL is read only when the object's data is available; otherwise acl stays null and a
        // new ACL is created below.
        if (isDataAvailable()) {
            acl = getACL();
        }

        // set up the ACL when it is missing or publicly writable
        if (acl == null || acl.getPublicWriteAccess()) {
            if (acl == null) {
                acl = new ParseACL();
            }

            // After this, everyone can read and only the current user can write. An existing ACL
            // that was not publicly writable is left unchanged. This step needs a logged-in
            // current user.
            acl.setPublicReadAccess(true);
            acl.setPublicWriteAccess(false);
            acl.setWriteAccess(CurrentUser.get().getParseUser(), true);
            setACL(acl);
        }

        return this;
    }

    public Intent getWriteIntent(Context context) {
        return createWriteIntent(context, getObjectId());
    }

    public Intent getChooseMessengerIntent(Context context) {
        return createChooseMessengerIntent(context, getObjectId());
    }


    /**
     * Compares object ids rather than references, so a sender pointer and the current user's
     * public user match even when they are different instances. Returns false when the message
     * data is not loaded or no user is logged in.
     */
    public boolean hasRole(MessageParticipant role) {
        CurrentUser currentUser = CurrentUser.get();
        PublicUser user = null;
        if (currentUser != null) {
            user = currentUser.getPublicUser();
        }

        if (!isDataAvailable() || user == null) {
            return false;
        }


        switch (role) {
            case SENDER:
                return hasSender() && getSender().getObjectId().equals(user.getObjectId());

            case MESSENGER:
                return hasMessenger() && getMessenger().getObjectId().equals(user.getObjectId());

            case RECIPIENT:
                return hasRecipient() && getRecipient().getObjectId().equals(user.getObjectId());

            case NO_ONE:
                // the current user has no role on the message
                return getCurrentUserRole() == MessageParticipant.NO_ONE;

            default:
                return false;
        }
    }


    /**
     * Checks the roles in the order sender, messenger, recipient and returns the first that
     * matches. A user who is both sender and recipient is therefore reported as SENDER.
     */
    public MessageParticipant getCurrentUserRole() {
        CurrentUser currentUser = CurrentUser.get();
        PublicUser user = null;
        if (currentUser != null) {
            user = currentUser.getPublicUser();
        }

        if (!isDataAvailable() || user == null) {
            return MessageParticipant.NO_ONE;
        } else {
            if (hasRole(MessageParticipant.SENDER)) {
                return MessageParticipant.SENDER;
            } else if (hasRole(MessageParticipant.MESSENGER)) {
                return MessageParticipant.MESSENGER;
            } else if (hasRole(MessageParticipant.RECIPIENT)) {
                return MessageParticipant.RECIPIENT;
            } else {
                return MessageParticipant.NO_ONE;
            }
        }
    }


    // ###################
    //  Properties
    // ###################

    /* Fields Keys */
    private static final String KEY_STATUS = "status";

    /**
     * Date field that this class only reads, through getCurrentStatusExpiresAt and
     * isStatusExpired.
     */
    private static final String KEY_CURRENT_STATUS_EXPIRES_AT = "currentStatusExpiresAt";

    private static final String KEY_SENDER = "sender";
    private static final String KEY_RECIPIENT = "recipient";
    private static final String KEY_MESSENGER = "messenger";

    private static final String KEY_BODY = "body";


    /**
     * Change the message status (State machine pattern).
     * Some constraint in the state machine can make the checks fail.
     * Must not be called from the UI thread.
     * @param status The new status.
     * @param args Extra arguments, e.g. the "rating" needed to archive the message.
     * @throws ParseException If a ParseException occurs while sending the change to Parse.
     * @throws MessageFetchException If a ParseException occurs while reloading the message from Parse.
     */
    public void changeStatus(MessageStatus status, Bundle args) throws ParseException, MessageFetchException {
        // Does nothing when the requested status equals the current one and the object has no
        // unsaved changes. With unsaved changes, a request for the same status reaches letItFloat
        // or makeDraft for floating and created, which save those changes. For the other statuses
        // it throws.
        checkNotOnUiThread();
        MessageStatus current = getStatus();
        if (current != status || isDirty()) {
            switch (status) {
                // Reaching floating means a different server action depending on the current
                // status. From assigned or delivering it is a rejection. From
                // deliveryAuthorization the recipient cancels the authorization while anyone else
                // rejects. From waitingForReview it is a negative review.
                case floating:
                    if (MessageStatus.created == current || status == current) {
                        letItFloat();
                    } else if (MessageStatus.assigned == current || MessageStatus.delivering == current) {
                        rejectMission();
                    } else if (MessageStatus.deliveryAuthorization == current) {
                        if (hasRole(MessageParticipant.RECIPIENT)) {
                            cancelDeliveryAuthorization();
                        } else {
                            rejectMission();
                        }
                    } else if (MessageStatus.waitingForReview == current) {
                        reviewMessenger();
                    } else {
                        throw new InvalidStatusTransitionException(current, status);
                    }
                    break;

                case assigned:
                    if (MessageStatus.created == current || MessageStatus.floating == current) {
                        assignToMessenger();
                    } else {
                        throw new InvalidStatusTransitionException(current, status);
                    }
                    break;

                case deliveryAuthorization:
                    // Both an assigned message and a floating one can be accepted; acceptMission
                    // handles the two cases differently.
                    if (MessageStatus.assigned == current || MessageStatus.floating == current) {
                        acceptMission();
                    } else {
                        throw new InvalidStatusTransitionException(current, status);
                    }
                    break;

                case delivering:
                    if (MessageStatus.deliveryAuthorization == current) {
                        authorizeDelivery();
                    } else {
                        throw new InvalidStatusTransitionException(current, status);
                    }
                    break;

                case waitingForReview:
                    if (MessageStatus.delivering == current) {
                        markDelivered();
                    } else {
                        throw new InvalidStatusTransitionException(current, status);
                    }
                    break;

                case archived:
                    if (MessageStatus.waitingForReview == current) {
                        // The rating must be passed in args under the key "rating". Without it the
                        // call throws IllegalArgumentException before any server call is made.
                        if (null != args && args.containsKey("rating")) {
                            rateMessenger(args.getFloat("rating"));
                        } else {
                            throw  new IllegalArgumentException("Can't archive (review) message without rating");
                        }
                    } else {
                        throw new InvalidStatusTransitionException(current, status);
                    }

                    break;

                case created:
                    if (MessageStatus.floating == current || status == current) {
                        makeDraft();
                    } else {
                        throw new InvalidStatusTransitionException(current, status);
                    }
                    break;

                // canceled, and any status not listed above, is rejected with
                // UnsupportedOperationException.
                case canceled:
                default:
                    throw new UnsupportedOperationException(status + " switch not yet supported :(");
            }
        }
    }

    /**
     * Only floating or created messages can become drafts. A floating message is saved with status
     * created. A created message is saved only when it has unsaved changes, so calling this on a
     * clean draft does nothing. It saves directly with save() instead of calling a cloud function.
     */
    public void makeDraft() throws ParseException {
        checkNotOnUiThread();
        MessageStatus current = getStatus();
        // A dirty status is only logged as a warning; it does not stop the transition, which still
        // goes by the status getStatus returns.
        if (isDirty(KEY_STATUS)) {
            Log.w("SAPPMsg", "makeDraft while status is dirty for message " + getObjectId());
        }

        if (current == MessageStatus.floating) {
            setStatus(MessageStatus.created);
            save();
        } else if (current == MessageStatus.created) {
            if (isDirty()) {
                setStatus(MessageStatus.created);
                save();
            }

        } else {
            throw new InvalidStatusTransitionException(current, MessageStatus.created);
        }
    }

    /**
     * Requires a messenger set locally. The cloud function receives the message id and messenger
     * id, and fetch() then loads the assigned state.
     */
    public void assignToMessenger() throws ParseException, MessageFetchException {
        checkNotOnUiThread();
        MessageStatus current = getStatus();
        if (isDirty(KEY_STATUS)) {
            Log.w("SAPPMsg", "assignToMessenger while status is dirty for message " + getObjectId());
        }

        if (MessageStatus.assigned == current) {
            // An assigned message whose status or messenger was changed locally throws. An
            // unchanged one returns without any server call, so repeating the call has no effect.
            if (isDirty(KEY_STATUS) || isDirty(KEY_MESSENGER)) {
                throw new IllegalStateException("re-assign an already assigned message is not supported, did you changed the messager or the state manually?");
            }
            // if nothing is dirty, we simply have nothing to do

        } else if (MessageStatus.created == current || MessageStatus.floating == current) {
            if (getMessenger() == null) {
                throw new IllegalStateException("Can't assign a message with a null messenger, did you meant to set it floating?");
            }

            Map<String, String> params = new HashMap<>();
            params.put("messageId", getObjectId());
            params.put("messengerId", getMessenger().getObjectId());
            // Only the two ids are sent, so local changes other than the messenger pointer are not
            // passed to the server by this call.
            ParseCloud.callFunction("assignMessageToMessenger", params);

            try {
                // A failure here, after the cloud call succeeded, is reported as
                // MessageFetchException carrying the from and to statuses. The same pattern is
                // used by every transition below.
                fetch();
            } catch (ParseException e) {
                throw new MessageFetchException(e, current, MessageStatus.assigned);
            }
        } else {
            throw new InvalidStatusTransitionException(current, MessageStatus.assigned);
        }
    }

    public void letItFloat() throws ParseException, MessageFetchException {
        checkNotOnUiThread();
        MessageStatus current = getStatus();

        if (isDirty(KEY_STATUS)) {
            Log.w("SAPPMsg", "letItFloat while status is dirty for message " + getObjectId());
        }

        // current == null, a status that was never set, is treated like created.
        if (MessageStatus.created == current || current == null) {
            setStatus(MessageStatus.floating);
            save();
        } else if (MessageStatus.assigned == current) {
            rejectMission();
        } else if (MessageStatus.deliveryAuthorization == current) {
            // The recipient withdraws the authorization; any other user rejects the mission.
            // delivering is not handled here, unlike in changeStatus, and throws below.
            if (hasRole(MessageParticipant.RECIPIENT)) {
                cancelDeliveryAuthorization();
            } else {
                rejectMission();
            }
        } else if (MessageStatus.floating == current) {
            // A message that is already floating is saved again only when it has unsaved changes.
            if (isDirty()) {
                setStatus(MessageStatus.floating);
                save();
            }

        } else {
            throw new InvalidStatusTransitionException(current, MessageStatus.floating);
        }
    }

    public void rejectMission() throws ParseException, MessageFetchException {
        checkNotOnUiThread();
        MessageStatus current = getStatus();
        // The messenger side gives up the mission: assigned, delivering, or deliveryAuthorization
        // when the current user is not the recipient.
        if (MessageStatus.assigned == current || MessageStatus.delivering == current ||
                (MessageStatus.deliveryAuthorization == current && !hasRole(MessageParticipant.RECIPIENT))) {
            Map<String, String> params = new HashMap<>();
            params.put("messageId", getObjectId());
            ParseCloud.callFunction("rejectMission", params);
            try {
                fetch();
            } catch (ParseException e) {
                throw new MessageFetchException(e, current, MessageStatus.floating);
            }

        } else if (MessageStatus.deliveryAuthorization == current) {
            // rejectMission hands off to cancelDeliveryAuthorization only for the recipient, and
            // that method hands back only for a non-recipient, so the two never call each other
            // more than once. Already floating is a no-op.
            cancelDeliveryAuthorization();
        } else if (MessageStatus.floating != current) {
            throw new InvalidStatusTransitionException(current, MessageStatus.floating);
        }
    }

    public void acceptMission() throws ParseException, MessageFetchException {
        MessageStatus current = getStatus();
        // For an assigned message, only its named messenger may accept. The ids are compared and a
        // mismatch throws before any server call.
        if (MessageStatus.assigned == current) {
            String messageMessengerId = getMessenger().getObjectId();
            String currentMessengerId = CurrentUser.get().getPublicUser().getObjectId();
            if (!messageMessengerId.equals(currentMessengerId)) {
                throw new IllegalStateException(String.format("Only the messenger (%s) of the message (%s) can accept the mission, current user = %s", messageMessengerId, getObjectId(), currentMessengerId));
            }


            Map<String, String> params = new HashMap<>();
            params.put("messageId", getObjectId());
            ParseCloud.callFunction("acceptMission", params);

            try {
                fetch();
            } catch (ParseException e) {
                throw new MessageFetchException(e, current, MessageStatus.deliveryAuthorization);
            }
        } else if (MessageStatus.floating == current) {
            // A floating message is accepted through the same cloud function without a local check
            // on who the caller is.
            Map<String, String> params = new HashMap<>();
            params.put("messageId", getObjectId());
            ParseCloud.callFunction("acceptMission", params);

            try {
                fetch();
            } catch (ParseException e) {
                throw new MessageFetchException(e, current, MessageStatus.deliveryAuthorization);
            }
        } else if (MessageStatus.deliveryAuthorization != current || isDirty(KEY_STATUS)) {
            throw new InvalidStatusTransitionException(current, MessageStatus.deliveryAuthorization);
        }
    }

    public void authorizeDelivery() throws ParseException, MessageFetchException {
        checkNotOnUiThread();
        MessageStatus current = getStatus();
        if (MessageStatus.deliveryAuthorization == current) {
            Map<String, Object> params = new HashMap<>();
            params.put("messageId", getObjectId());
            params.put("authorized", true);
            // Sends authorized=true together with an expireAt date taken from RemoteConfig. The
            // same cloud function with authorized=false is used by cancelDeliveryAuthorization.
            params.put("expireAt", RemoteConfig.getFutureExpirationDate());

            ParseCloud.callFunction("authorizeDelivery", params);

            try {
                fetch();
            } catch (ParseException e) {
                throw new MessageFetchException(e, current, MessageStatus.delivering);
            }
        } else {
            // A message that is already delivering counts as done.
            if (MessageStatus.delivering != current) {
                throw new InvalidStatusTransitionException(current, MessageStatus.delivering);
            }
        }
    }

    public void cancelDeliveryAuthorization() throws ParseException, MessageFetchException {
        // The role check runs before the UI-thread check, so a non-recipient goes straight to
        // rejectMission, which does its own thread check.
        if (!hasRole(MessageParticipant.RECIPIENT)) {
            rejectMission();
            return;
        }

        checkNotOnUiThread();
        MessageStatus current = getStatus();
        if (MessageStatus.deliveryAuthorization == current) {
            Map<String, Object> params = new HashMap<>();
            params.put("messageId", getObjectId());
            // The recipient sends authorized=false with no expiration. A failed reload is labelled
            // with target floating, the state this cancellation is expected to reach.
            params.put("authorized", false);

            ParseCloud.callFunction("authorizeDelivery", params);

            try {
                fetch();
            } catch (ParseException e) {
                throw new MessageFetchException(e, current, MessageStatus.floating);
            }
        } else if (MessageStatus.floating != current) {
            throw new InvalidStatusTransitionException(current, MessageStatus.floating);
        }
    }

    public void markDelivered() throws ParseException, MessageFetchException {
        MessageStatus current = getStatus();
        if (MessageStatus.delivering == current) {
            // Only the message's messenger may mark it delivered. Reaching waitingForReview
            // already is a no-op.
            String messageMessengerId = getMessenger().getObjectId();
            String currentMessengerId = CurrentUser.get().getPublicUser().getObjectId();
            if (!messageMessengerId.equals(currentMessengerId)) {
                throw new IllegalStateException(String.format("Only the messenger (%s) of the message (%s) can mark the mission as delivered, current user = %s", messageMessengerId, getObjectId(), currentMessengerId));
            }


            Map<String, String> params = new HashMap<>();
            params.put("messageId", getObjectId());
            ParseCloud.callFunction("messageDelivered", params);

            try {
                fetch();
            } catch (ParseException e) {
                throw new MessageFetchException(e, current, MessageStatus.waitingForReview);
            }
        } else if (MessageStatus.waitingForReview != current) {
            throw new InvalidStatusTransitionException(current, MessageStatus.waitingForReview);
        }
    }

    /**
     * Only the recipient may call this. It reports the delivery as not verified with rating -1,
     * and a failed reload is labelled with target floating, which is the transition changeStatus
     * maps to a negative review.
     */
    public void reviewMessenger() throws ParseException, MessageFetchException {
        MessageStatus current = getStatus();
        if (MessageStatus.waitingForReview == getStatus()) {
            String messageRecipientId = getRecipient().getObjectId();
            String currentRecipientId = CurrentUser.get().getPublicUser().getObjectId();
            if (!messageRecipientId.equals(currentRecipientId)) {
                throw new IllegalStateException(String.format("Only the recipient (%s) of the message (%s) can review the mission messenger, current user = %s", messageRecipientId, getObjectId(), currentRecipientId));
            }


            Map<String, Object> params = new HashMap<>();
            params.put("messageId", getObjectId());
            params.put("deliveryVerified", false);
            params.put("rating", -1f);

            ParseCloud.callFunction("reviewMessenger", params);

            try {
                fetch();
            } catch (ParseException e) {
                throw new MessageFetchException(e, current, MessageStatus.floating);
            }
        } else if (MessageStatus.floating != getStatus()) {
            throw new InvalidStatusTransitionException(current, MessageStatus.floating);
        }
    }

    public void rateMessenger(float rating) throws ParseException, MessageFetchException {
        MessageStatus current = getStatus();
        if (MessageStatus.waitingForReview == getStatus()) {
            String messageRecipientId = getRecipient().getObjectId();
            String currentRecipientId = CurrentUser.get().getPublicUser().getObjectId();
            if (!messageRecipientId.equals(currentRecipientId)) {
                throw new IllegalStateException(String.format("Only the recipient (%s) of the message (%s) can review the mission messenger, current user = %s", messageRecipientId, getObjectId(), currentRecipientId));
            }

            // Ratings above 1 are clamped to 1 with a warning. Negative values and NaN are sent as
            // -1, because !(rating >= 0) is true for both. For example, 1.4 becomes 1, 0.8 stays
            // 0.8, -0.2 becomes -1 and NaN becomes -1.
            if (rating > 1) {
                Log.w("SAPPReviewMessenger", String.format("Rating is greater then 1 (%f) for message %s", rating, getObjectId()));
                rating = 1f;
            }

            Map<String, Object> params = new HashMap<>();
            params.put("messageId", getObjectId());
            params.put("deliveryVerified", true);
            params.put("rating", !(rating >= 0) ? -1f : rating);

            ParseCloud.callFunction("reviewMessenger", params);

            try {
                fetch();
            } catch (ParseException e) {
                throw new MessageFetchException(e, current, MessageStatus.archived);
            }
        } else if (MessageStatus.archived != getStatus()) {
            throw new InvalidStatusTransitionException(current, MessageStatus.archived);
        }
    }

    // ###################
    //  Getters & Setters
    // ###################

    // status

    public void setStatus(MessageStatus status) {
        // Stored as the enum's name string; getStatus maps it back through MessageStatus.fromName.
        put(KEY_STATUS, status.name());
    }

    public MessageStatus getStatus() {
        return MessageStatus.fromName(getString(KEY_STATUS));
    }


    // sender

    public void setSender(PublicUser sender) {
        put(KEY_SENDER, sender);
    }

    public PublicUser getSender() {
        // has() guards the cast, so a missing field gives null, which hasSender tests. The
        // recipient and messenger getters follow the same rule.
        return has(KEY_SENDER) ? (PublicUser) getParseObject(KEY_SENDER) : null;
    }


    // recipient

    public void setRecipient(PublicUser recipient) {
        put(KEY_RECIPIENT, recipient);
    }

    public PublicUser getRecipient() {
        return has(KEY_RECIPIENT) ? (PublicUser) getParseObject(KEY_RECIPIENT) : null;
    }


    // Messenger

    public void setMessenger(PublicUser messenger) {
        // null removes the field instead of storing null, so has() becomes false and getMessenger
        // returns null. Assigning the message then fails for lack of a messenger.
        if (messenger != null) {
            put(KEY_MESSENGER, messenger);
        }
        else {
            remove(KEY_MESSENGER);
        }
    }

    public PublicUser getMessenger() {
        return has(KEY_MESSENGER) ? (PublicUser) getParseObject(KEY_MESSENGER) : null;
    }

    /*
     * body
     */

    public void setBody(String body) {
        put(KEY_BODY, body);
    }

    public String getBody() {
        // Never returns null: a missing field and a null value both become an empty string.
        String body = has(KEY_BODY) ? getString(KEY_BODY) : "";
        return body == null ? "" : body;
    }

    /**
     * Rebuilds the body with each action tag replaced by its uppercased inner text in brackets
     * with spaces around it, coloured with messageActionTextColor, optionally after a header line.
     * For example, "Hi <action>reply</action> now" becomes "Hi  [REPLY]  now".
     */
    public CharSequence getFormattedBody(Context context, boolean includeSenderAndRecipient) {
        int actionTextColor = context.getResources().getColor(R.color.messageActionTextColor);
        CharSequence messageText = getBody();
        // getBody never returns null, so an empty body returns the empty string as it is, and no
        // header is built even when includeSenderAndRecipient is true.
        if (messageText != null && messageText.length() != 0) {
            String body = (String) messageText;
            Matcher m = actionPattern.matcher(body);
            SpannableStringBuilder sb = new SpannableStringBuilder();



            if (includeSenderAndRecipient) {
                // Each first name missing, or a missing user, is replaced by the "somebody" text
                // before being formatted into the header resource.
                String recipient = getRecipient() != null ? getRecipient().getFirstName() : null;
                String sender = getSender() != null ? getSender().getFirstName() : null;

                sb.append(context.getString(
                        R.string.format_recipient_questionMarkItsMe_sender,
                        (recipient != null ? recipient : context.getString(R.string.somebody)),
                        (sender != null ? sender : context.getString(R.string.somebody))))
                  .append("\n");
            }


            // start marks the end of the last consumed tag. Text between tags is copied plain, and
            // only the bracketed action label gets the colour span.
            int start = 0;
            while (m.find()) {
                String actionMatch = m.group(1);
                int newStart = m.start();
                int end = m.end();
                if (start < newStart) {
                    sb.append(body.substring(start, newStart));
                }

                String actionText = String.format(" [%s] ", actionMatch.toUpperCase());
                appendSpan(sb, actionText, new ForegroundColorSpan(actionTextColor), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end;
            }

            // Copies the text after the last tag; when the body has no tags, start is still 0 and
            // the whole body is copied.
            if (start < body.length()) {
                sb.append(body.substring(start));
            }

            return sb;
        } else {
            return messageText;
        }
    }

    public boolean hasBody() {
        // getBody never returns null, so this is in effect a length check.
        return getBody() != null && getBody().length() > 0;
    }

    public boolean hasSender() {
        return getSender() != null;
    }

    public boolean hasMessenger() {
        return getMessenger() != null;
    }

    public boolean hasRecipient() {
        return getRecipient() != null;
    }

    public Date getCurrentStatusExpiresAt() {

        return getDate(KEY_CURRENT_STATUS_EXPIRES_AT);
    }

    /**
     * Make sure that the current Thread is not the main (i.e. UI) thread.
     */
    private void checkNotOnUiThread() {
        // Looper.myLooper() is null on a thread without a looper, which differs from the main
        // looper, so ordinary background threads pass this check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Do not call this method from the UI thread");
        }
    }

    /**
     * A missing expiration date counts as expired. Otherwise the status is expired once the
     * current time is strictly after the stored date.
     */
    public boolean isStatusExpired() {
        Date expiresAt = getCurrentStatusExpiresAt();
        if (expiresAt == null) {
            return true;
        }
        return (new Date()).after(expiresAt);
    }
}
