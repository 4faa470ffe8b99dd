/*
 * Builds and handles the actions fired from system notifications. Static factories create intents
 * whose action is one of five strings sharing a common prefix, with the notification id, and for
 * rejection the message id, as extras. onReceive dispatches on that action. Each branch removes
 * the notification from the NotificationGroup, except dismiss-all, which clears the whole group.
 * Rejection always marks the notification read and single dismissal does so on request; opt-in and
 * opt-out fetch the notification in the background and chain an accept or decline step followed by
 * an error logger.
 */
package com.tallevio.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.parse.ParseQuery;
import com.tallevio.mission.MissionMessageFetcher;

public class NotificationHandlingReceiver extends BroadcastReceiver {
  /**
   * This is the same prefix ParseNotification uses for its change broadcast.
   */
  private static final String INTENT_PREFIX = "com.tallevio.android.intent.";
  private static final String NOTIFICATION_ID      = "notificationId";

  private static final String REJECT_MISSION_INTENT = INTENT_PREFIX + "REJECT_MISSION";
  private static final String MESSAGE_ID = "messageId";

  public static Intent rejectMissionIntent(ParseNotification notification) {
    final Intent result = new Intent(REJECT_MISSION_INTENT);
    // The type check runs before any extra is added, so a notification that is not of type mar
    // throws IllegalArgumentException and no intent is returned.
    if (notification.getType() != NotificationType.mar) {
      throw new IllegalArgumentException("Can't refuse mission for a notification of type "
          + notification.getType());
    }
    result.putExtra(NOTIFICATION_ID, notification.getObjectId());
    result.putExtra(MESSAGE_ID, notification.getMessage().getObjectId());
    return result;
  }

  private static final String DISMISS_INTENT = INTENT_PREFIX + "DISMISS_GROUP_NOTIFICATION";

  public static Intent dismissGroupIntent() {
    // This intent carries no extras, because onReceive clears the whole group for this action.
    return new Intent(DISMISS_INTENT);
  }

  private static final String DISMISS_SINGLE_INTENT = INTENT_PREFIX + "DISMISS_SINGLE_GROUP_NOTIFICATION";
  private static final String MARK_AS_READ = "markAsRead";

  public static Intent dismissSingleGroupIntent(String notificationId, boolean markRead) {
    final Intent result = new Intent(DISMISS_SINGLE_INTENT);
    result.putExtra(NOTIFICATION_ID, notificationId);
    // onReceive reads markRead to decide whether the dismissed notification is also marked read;
    // if the extra is missing it defaults to false.
    result.putExtra(MARK_AS_READ, markRead);
    return result;
  }

  private static final String MISSION_OPT_IN_INTENT = INTENT_PREFIX + "MISSION_OPT_IN";

  public static Intent missionOptInIntent(String notificationId) {
    final Intent result = new Intent(MISSION_OPT_IN_INTENT);
    result.putExtra(NOTIFICATION_ID, notificationId);
    return result;
  }

  private static final String MISSION_OPT_OUT_INTENT = INTENT_PREFIX + "MISSION_OPT_OUT";

  public static Intent missionOptOutIntent(String notificationId) {
    final Intent result = new Intent(MISSION_OPT_OUT_INTENT);
    result.putExtra(NOTIFICATION_ID, notificationId);
    return result;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String intentAction = intent.getAction();
    // Actions are compared against the constants above, so an intent with any other action, or
    // none, falls through every branch and is ignored.
    if (REJECT_MISSION_INTENT.equals(intentAction)) {
      final String notificationId = intent.getStringExtra(NOTIFICATION_ID);
      final String messageId = intent.getStringExtra(MESSAGE_ID);
      // Rejecting fetches the mission message through MissionMessageFetcher, marks the
      // notification read by id and drops it from the group.
      MissionMessageFetcher.fetchMessage(context, messageId);
      ParseNotification.markAsReadById(context, notificationId);
      NotificationGroup.getInstance(context).remove(notificationId, false);
    } else if (DISMISS_INTENT.equals(intentAction)) {
      final NotificationGroup notificationGroup = NotificationGroup.getInstance(context);
      notificationGroup.clearAll(false);
    } else if (DISMISS_SINGLE_INTENT.equals(intentAction)) {
      final String notificationId = intent.getStringExtra(NOTIFICATION_ID);
      final boolean markAsRead = intent.getBooleanExtra(MARK_AS_READ, false);
      final NotificationGroup notificationGroup = NotificationGroup.getInstance(context);
      notificationGroup.remove(notificationId, false);
      // The notification is removed from the group in either case; marking it read is the only
      // step that depends on the flag.
      if (markAsRead) {
        ParseNotification.markAsReadById(context, notificationId);
      }
    } else if (MISSION_OPT_IN_INTENT.equals(intentAction)) {
      final String notificationId = intent.getStringExtra(NOTIFICATION_ID);
      final NotificationGroup notificationGroup = NotificationGroup.getInstance(context);
      notificationGroup.remove(notificationId, false);
      final ParseQuery<ParseNotification> notificationById = ParseNotification.createQuery();
      // Each continueWith runs after the previous task finishes, whether or not that task failed.
      // The logger receives the notification id so that any failure can be tied to it.
      notificationById.getInBackground(notificationId)
          .continueWith(new AcceptContinuation(this, context))
          .continueWith(new OptInErrorLogger(this, notificationId));
    } else if (MISSION_OPT_OUT_INTENT.equals(intentAction)) {
      final String notificationId = intent.getStringExtra(NOTIFICATION_ID);
      final NotificationGroup notificationGroup = NotificationGroup.getInstance(context);
      notificationGroup.remove(notificationId, false);
      // This is the same chain as opt-in, using the decline step and its own logger.
      ParseNotification.createQuery().getInBackground(notificationId)
          .continueWith(new DeclineContinuation(this, context))
          .continueWith(new OptOutErrorLogger(this, notificationId));
    }
  }


}
