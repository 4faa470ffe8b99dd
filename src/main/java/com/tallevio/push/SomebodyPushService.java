/*
 * Handles routed pushes on an IntentService worker thread, one intent at a time. Each static
 * starter encodes the type in the action as ACTION_PREFIX plus the upper-cased type name and adds
 * the notification and message ids as extras. onHandleIntent lower-cases the suffix back into a
 * NotificationType. showNotification requires a current user, fetches the ParseNotification by id,
 * and checks that it has a message and a matching type. It then runs a BaseNotification handler
 * and, unless action is required, adds the built notification to NotificationGroup and broadcasts
 * the change.
 */
package com.tallevio.push;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.NotificationType;
import com.tallevio.notification.ParseNotification;
import com.tallevio.notification.types.BaseNotification;
import com.tallevio.notification.types.ValidationException;
import com.tallevio.user.CurrentUser;

public class SomebodyPushService extends IntentService {

    private static final String ACTION_PREFIX = "com.tallevio.android.push.action.";
    /**
     * Each action is the prefix plus the upper-cased name, so mar gives
     * "com.tallevio.android.push.action.MAR". The round trip in onHandleIntent works because these
     * constant names are lower case.
     */
    private static final String ACTION_MAR = ACTION_PREFIX + NotificationType.mar.name().toUpperCase();
    private static final String ACTION_MAM = ACTION_PREFIX + NotificationType.mam.name().toUpperCase();
    private static final String ACTION_MRM = ACTION_PREFIX + NotificationType.mrm.name().toUpperCase();
    private static final String ACTION_SFT = ACTION_PREFIX + NotificationType.sft.name().toUpperCase();
    private static final String ACTION_RAD = ACTION_PREFIX + NotificationType.rad.name().toUpperCase();
    private static final String ACTION_RDD = ACTION_PREFIX + NotificationType.rdd.name().toUpperCase();
    private static final String ACTION_RFR = ACTION_PREFIX + NotificationType.rfr.name().toUpperCase();
    private static final String ACTION_MCN = ACTION_PREFIX + NotificationType.mcn.name().toUpperCase();


    /**
     * Extra keys shared by the starters and onHandleIntent; a missing extra reads back as null.
     */
    private static final String EXTRA_NOTIFICATION_ID = "com.tallevio.push.extra.NOTIFICATION_ID";
    private static final String EXTRA_MESSAGE_ID = "com.tallevio.push.extra.MESSAGE_ID";

    /**
     * The eight starters differ only in the action they set, and each queues one intent on this
     * service.
     */
    public static void startMar(Context context, String notificationId, String messageId) {
        Intent intent = new Intent(context, SomebodyPushService.class);
        intent.setAction(ACTION_MAR);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startService(intent);
    }

    public static void startMam(Context context, String notificationId, String messageId) {
        Intent intent = new Intent(context, SomebodyPushService.class);
        intent.setAction(ACTION_MAM);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startService(intent);
    }

    public static void startMrm(Context context, String notificationId, String messageId) {
        Intent intent = new Intent(context, SomebodyPushService.class);
        intent.setAction(ACTION_MRM);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startService(intent);
    }

    public static void startSft(Context context, String notificationId, String messageId) {
        Intent intent = new Intent(context, SomebodyPushService.class);
        intent.setAction(ACTION_SFT);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startService(intent);
    }

    public static void startRad(Context context, String notificationId, String messageId) {
        Intent intent = new Intent(context, SomebodyPushService.class);
        intent.setAction(ACTION_RAD);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startService(intent);
    }

    public static void startRdd(Context context, String notificationId, String messageId) {
        Intent intent = new Intent(context, SomebodyPushService.class);
        intent.setAction(ACTION_RDD);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startService(intent);
    }

    public static void startRfr(Context context, String notificationId, String messageId) {
        Intent intent = new Intent(context, SomebodyPushService.class);
        intent.setAction(ACTION_RFR);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startService(intent);
    }

    public static void startMcn(Context context, String notificationId, String messageId) {
        Intent intent = new Intent(context, SomebodyPushService.class);
        intent.setAction(ACTION_MCN);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        context.startService(intent);
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public SomebodyPushService() {
        super("SomebodyPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            // The notification type is encoded as the action's suffix
            String typeStr = action;
            // An action without the prefix is passed whole to fromString.
            if (action.startsWith(ACTION_PREFIX)) {
                typeStr = action.substring(ACTION_PREFIX.length()).toLowerCase();
            }
            NotificationType type = NotificationType.fromString(typeStr);
            final String notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
            final String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
            try {
            // The handled types are the same eight that PushBroadcastReceiver routes here, and all
            // of them take the same path.
            switch (type) {
                case mar:
                case mam:
                case mrm:
                case sft:
                case rfr:
                case rad:
                case rdd:
                case mcn:
                    showNotification(notificationId, messageId, type);
                    break;
                default:
                    // not supported
            }
            } catch (ValidationException e) {
                Log.e("SAPPPushNotif", e.getMessage(), e);
            }
        }
    }

    private void showNotification(String notificationId, String messageId, NotificationType type) throws ValidationException {
        // With no logged-in user, the push is dropped silently, with no fetch and no log.
        if (CurrentUser.get() == null) {
            return;
        }
        ParseNotification notification;
        try {
            // A blocking network fetch, which is acceptable here because onHandleIntent runs off
            // the main thread; the log includes the Parse error code.
            notification = loadNotification(notificationId);
        } catch (ParseException e) {
            Log.e("SAPPPushNotif", String.format("Failed %s, couldn't fetch notification %s for message %s: [%d] %s", type, notificationId, messageId, e.getCode(), e.getMessage()), e);
            return;
        }
        if (notification.getMessage() == null) {
            Log.e("SAPPPushNotif", String.format("Failed %s, no message in notification %s for message %s", type, notificationId, messageId));
            return;
        }
        // The action's type must equal the stored type; for example, an MAR action for a
        // notification stored as mcn is logged and dropped.
        if (type != notification.getType()) {
            Log.e("SAPPPushNotif", String.format("Failed %s, the notification type of %s for message %s doesn't match: %s", type, notificationId, messageId, notification.getType()));
            return;
        }
        BaseNotification handler = BaseNotification.create(this, notification);
        // If execute throws, onDismiss is skipped and nothing is shown.
        handler.execute();
        // Asked before onDismiss, which may end the mission that the answer depends on.
        boolean actionRequired = handler.isActionRequired();
        // Runs on every path where execute succeeded, whether or not a notification is then built.
        handler.onDismiss();
        NotificationGroup group = NotificationGroup.getInstance(this);

        // When action is required, nothing is added to the group and no change is broadcast.
        // Otherwise the entry is keyed by notificationId with a line such as "Title - Text".
        if (!actionRequired) {
            final Notification n = handler.build();
            group.add(notificationId, String.format("%s - %s", handler.getTitle(), handler.getText()),
                    n, handler.isDisabled());
            ParseNotification.broadcastChanged(this);
        }
    }

    /**
     * query.get blocks until the object arrives and throws ParseException when no object has that
     * id or the request fails.
     */
    private ParseNotification loadNotification(String notificationId) throws ParseException {
        ParseQuery<ParseNotification> query = ParseNotification.createQuery();
        return query.get(notificationId);
    }

}
