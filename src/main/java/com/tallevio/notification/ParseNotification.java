/*
 * Parse object for the Notification class. Static helpers build queries that also fetch the linked
 * message, its sender, messenger and recipient, and the notification's own recipient; other
 * helpers send the local change broadcast and mark a notification read by id. Accessors read
 * status, type, expiry and the push payload's localisation arguments from stored fields. Sender,
 * messenger and recipient come from the linked message and are null when no message is set.
 * markAsRead sets the read status and saves it eventually through MarkAsReadCallback, whose
 * success broadcasts the change that makes open lists reload.
 */
package com.tallevio.notification;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.tallevio.message.Message;
import com.tallevio.message.MessageParticipant;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.PublicUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

@ParseClassName("Notification")
public class ParseNotification extends ParseObject {

  private static final String INTENT_PREFIX = "com.tallevio.android.intent.";
  private static final String MESSAGE = "message";
  private static final String SENDER = "sender";
  private static final String MESSENGER = "messenger";
  private static final String RECIPIENT = "recipient";

  /**
   * Matches the action sent by broadcastChanged. Both build the same prefixed string, so changing
   * one without the other stops list updates.
   */
  public static final IntentFilter changeFilter = new IntentFilter(INTENT_PREFIX + "BROADCAST_NOTIFICATION_CHANGED");

  public static ParseQuery<ParseNotification> createQuery() {
    final ParseQuery<ParseNotification> query = ParseQuery.getQuery(ParseNotification.class);
    // Each include fetches the pointed-to object along with the query, so the message and
    // participant getters work on results without further fetches.
    query.include(MESSAGE);
    query.include(String.format("%s.%s", MESSAGE, SENDER));
    query.include(String.format("%s.%s", MESSAGE, MESSENGER));
    query.include(String.format("%s.%s", MESSAGE, RECIPIENT));
    query.include(RECIPIENT);
    return query;
  }

  public static ParseQuery<ParseNotification> createUserQuery(final CurrentUser user) {
    final ParseQuery<ParseNotification> query = ParseNotification.createQuery();
    // Matches on the recipient pointer against the user's public user object.
    query.whereEqualTo(RECIPIENT, user.getPublicUser());
    return query;
  }

  public static void broadcastChanged(Context context) {
    final Intent intent = new Intent(INTENT_PREFIX + "BROADCAST_NOTIFICATION_CHANGED");
    // The broadcast stays within this app. NotificationActionsActivity's change receiver listens
    // for it with changeFilter.
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static final void markAsReadById(Context context, String notificationId) {
    // createWithoutData makes an unfetched object that holds only the id, so markAsRead sees no
    // data and always saves the read status.
    final ParseNotification existingNotification = ParseObject.createWithoutData(ParseNotification.class, notificationId);
    existingNotification.markAsRead(context);
  }

  public Message getMessage() {
    return (Message) getParseObject("message");
  }

  public PublicUser getSender() {
    final Message message = getMessage();
    return message != null ? message.getSender() : null;
  }

  public PublicUser getMessenger() {
    final Message message = getMessage();
    return message != null ? message.getMessenger() : null;
  }

  public PublicUser getRecipient() {
    final Message message = getMessage();
    return message != null ? message.getRecipient() : null;
  }

  public String getStatusName() {
    return getString("status");
  }

  public NotificationStatus getStatusType() {
    return NotificationStatus.fromString(getStatusName());
  }

  public void setStatus(NotificationStatus status) {
    put("status", status.name());
  }

  public String getTypeName() {
    return getString("type");
  }

  public NotificationType getType() {
    return NotificationType.fromString(getTypeName());
  }

  public java.util.Date getExpireAt() {
    return getDate("expireAt");
  }

  public boolean isRead() {
    return NotificationStatus.read == getStatusType();
  }

  public List<String> getLocArgs() {
    List<String> result;
    // Expects nested maps under the keys aps, then alert, then loc-args. A missing level at any
    // depth, or a null payload, gives an empty list.
    final Map<String, Object> payload = getMap("payload");
    try {
      Map<String, Object> aps;
      Map<String, Object> alert;
      List<String> locArgs;

      if (payload != null
          && (aps = (Map<String, Object>) payload.get("aps")) != null
          && (alert = (Map<String, Object>) aps.get("alert")) != null) {
        locArgs = (List<String>) alert.get("loc-args");
      } else {
        locArgs = null;
      }


      if (locArgs != null) {
        result = new ArrayList<>();
        // Each element is cast to String as it is copied, so a non-string argument also ends in
        // the ClassCastException branch.
        for (String arg : locArgs) {
          result.add(arg);
        }
        return result;
      }
    } catch (ClassCastException e) {
      Log.w("SAPPAppNotif", String.format("Notification %s contains an invalid payload: %s", this.getObjectId(), payload), e);
    }
    // Collections.emptyList is immutable, so callers must not add to the returned list.
    result = Collections.emptyList();
    return result;
  }

  public String getSenderName() {
    final PublicUser sender = getSender();
    return sender != null ? sender.getFirstName() : null;
  }

  public String getRecipientName() {
    final PublicUser recipient = getRecipient();
    return recipient != null ? recipient.getFirstName() : null;
  }

  /**
   * Maps the notification type to the message participant it concerns: mar gives MESSENGER; mrm,
   * mam and mcn give SENDER; sft and rfr give RECIPIENT; any other type gives NO_ONE.
   */
  public MessageParticipant getActorRole() {
    final MessageParticipant result;
    switch (this.getType()) {
      case mar:
        result = MessageParticipant.MESSENGER;
        break;

      case mrm:
        result = MessageParticipant.SENDER;
        break;

      case mam:
        result = MessageParticipant.SENDER;
        break;

      case sft:
        result = MessageParticipant.RECIPIENT;
        break;

      case mcn:
        result = MessageParticipant.SENDER;
        break;

      case rfr:
        result = MessageParticipant.RECIPIENT;
        break;

      default:
        result = MessageParticipant.NO_ONE;
        break;
    }
    return result;
  }

  public void markAsRead(Context appContext) {
    // If the data is loaded and the status is already read, nothing is saved. An unloaded object,
    // such as one from markAsReadById, is always saved. saveEventually queues the save when the
    // device is offline.
    if (!this.isDataAvailable() || !this.isRead()) {
      this.setStatus(NotificationStatus.read);
      this.saveEventually(new MarkAsReadCallback(appContext, this.getObjectId()));
    }
  }
}
