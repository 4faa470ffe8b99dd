/*
 * Receives Parse push broadcasts and dispatches them on the intent action: receive, delete or
 * open. On receipt it parses the push JSON. A payload with an "sa" object and a non-empty
 * notificationId is routed by its type to a SomebodyPushService start method. Any other payload
 * may first be rebroadcast under its own "action" and then shown as a generic notification built
 * by getNotification. That notification's tap and dismiss broadcast ACTION_PUSH_OPEN and
 * ACTION_PUSH_DELETE within this package, and open launches DispatchActivity with the push's
 * extras and uri.
 */
package com.tallevio.push;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;
import com.tallevio.DispatchActivity;
import com.tallevio.android.R;
import com.tallevio.notification.NotificationType;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Replaces the base class's dispatch; an action other than these three is ignored.
        String action = intent.getAction();

        if (ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE.equals(action)) {
            onPushReceive(context, intent);
        } else if (ParsePushBroadcastReceiver.ACTION_PUSH_DELETE.equals(action)) {
            onPushDismiss(context, intent);
        } else if (ParsePushBroadcastReceiver.ACTION_PUSH_OPEN.equals(action)) {
            onPushOpen(context, intent);
        }
    }


    @Override
    protected void onPushReceive(Context context, Intent intent) {
        // If parsing fails, pushData stays null and control falls to the else branch, where
        // getNotification parses the same extra again.
        JSONObject pushData = null;
        try {
            pushData = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
        } catch (JSONException e) {
            Log.e("SAPPPushNotif", "Unexpected JSONException when receiving push data: ", e);
        }

        JSONObject ourData = null;
        String notificationId = null;
        String callbackAction = null;

        if (pushData != null) {
            ourData = pushData.optJSONObject("sa");
            // optString returns "" for a missing key, so the length test on the condition below is
            // what rejects an absent id. The action uses a null fallback so its absence can be
            // told apart.
            notificationId = pushData.optString("notificationId");
            callbackAction = pushData.optString("action", null);
        }

        // Routing needs both the "sa" object and a non-empty id; if either is missing, the push is
        // handled as a plain notification.
        if (ourData != null && notificationId != null && notificationId.length() > 0) {
            routeMessage(context, notificationId, ourData);
        } else {
            if (callbackAction != null) {
                // The rebroadcast carries all of the push's extras, and setPackage limits delivery
                // to this app. It is sent before, and independently of, whether a notification is
                // built.
                Bundle extras = intent.getExtras();
                Intent broadcastIntent = new Intent();
                broadcastIntent.putExtras(extras);
                broadcastIntent.setAction(callbackAction);
                broadcastIntent.setPackage(context.getPackageName());
                context.sendBroadcast(broadcastIntent);
            }
            Notification notification = getNotification(context, intent);
            if (notification != null) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // Pick an id that probably won't overlap anything
                int id = (int) System.currentTimeMillis();
                notificationManager.notify(id, notification);
            }
        }
    }

    private void routeMessage(final Context context, String notificationId, JSONObject ourData) {
        // The type comes from the "sa" object's "type" field, and messageId is "" when that field
        // is absent.
        NotificationType notificationType = NotificationType.fromString(ourData.optString("type"));
        String messageId = ourData.optString("messageId");

        // Each supported type calls the SomebodyPushService starter of the same name, which queues
        // the work on the service's worker thread.
        switch (notificationType) {
            case rad:
                SomebodyPushService.startRad(context, notificationId, messageId);
                break;
            case mcn:
                SomebodyPushService.startMcn(context, notificationId, messageId);
                break;
            case mar:
                SomebodyPushService.startMar(context, notificationId, messageId);
                break;

            case mam:
                SomebodyPushService.startMam(context, notificationId, messageId);
                break;

            case mrm:
                SomebodyPushService.startMrm(context, notificationId, messageId);
                break;

            case rdd:
                SomebodyPushService.startRdd(context, notificationId, messageId);
                break;
            case rfr:
                SomebodyPushService.startRfr(context, notificationId, messageId);
                break;
            case sft:
                SomebodyPushService.startSft(context, notificationId, messageId);
                break;
            // An unknown type is logged with the whole "sa" object and otherwise dropped; nothing
            // is shown.
            default:
                Log.w("SAPPPushNotif", "Unsupported / unknown message type: " + ourData);
        }
    }

    /**
     * Empty: dismissing a generic push notification has no further effect.
     */
    @Override
    protected void onPushDismiss(Context context, Intent intent) {
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {
        // Send a Parse Analytics "push opened" event
        ParseAnalytics.trackAppOpenedInBackground(intent);

        // optString("uri") yields "" when the key is missing, so uriString stays null only when
        // the JSON fails to parse.
        String uriString = null;
        try {
            JSONObject data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
            uriString = data.optString("uri");
        } catch (JSONException e) {
            Log.e("SAPPPushNotif", "Unexpected JSONException when receiving push data: ", e);
        }
        Intent activityIntent = new Intent(context, DispatchActivity.class);
        if (uriString != null) {
            activityIntent.setData(Uri.parse(uriString));
        }
        // DispatchActivity receives the full push extras. With NEW_TASK and CLEAR_TOP, any
        // activities above an existing DispatchActivity in its task are cleared.
        activityIntent.putExtras(intent.getExtras());
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(activityIntent);
    }

    @Override
    protected Class<? extends Activity> getActivity(Context context, Intent intent) {
        return DispatchActivity.class;
    }

    /**
     * Both icon hooks defer to the Parse base class and are called from getNotification.
     */
    @Override
    protected int getSmallIconId(Context context, Intent intent) {
        return super.getSmallIconId(context, intent);
    }

    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        return super.getLargeIcon(context, intent);
    }

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        Notification notification = null;
        // Parses independently of onPushReceive; a null result means no notification is built.
        JSONObject pushData = parsePushData(intent);
        // Only create a notification if we have either an alert or a title. If we don't have either,
        // the push may have been a silent push or one that is handled otherwise.
        if (pushData != null && (pushData.has("alert") || pushData.has("title"))) {
            // Fallbacks: a push with only a title shows "Notification received.", and one with
            // only an alert takes its title from the somebody string resource.
            String message = pushData.optString("alert", "Notification received.");
            String title = pushData.optString("title", context.getString(R.string.somebody));

            Bundle extras = intent.getExtras();
            Random random = new Random();
            // Random request codes matter because every content intent shares the same action and
            // package. With FLAG_UPDATE_CURRENT, equal codes would make two notifications share
            // one PendingIntent and overwrite each other's extras.
            int contentIntentRequestCode = random.nextInt();
            int deleteIntentRequestCode = random.nextInt();

            // Restrict the push intents to this app's package.
            String packageName = context.getPackageName();
            Intent contentIntent = new Intent(ACTION_PUSH_OPEN);
            contentIntent.putExtras(extras);
            contentIntent.setPackage(packageName);

            Intent deleteIntent = new Intent(ACTION_PUSH_DELETE);
            deleteIntent.putExtras(extras);
            deleteIntent.setPackage(packageName);

            // Tap and dismiss are delivered as broadcasts to this package's receivers of these
            // actions, which onReceive above routes to onPushOpen and onPushDismiss.
            PendingIntent pContentIntent = PendingIntent.getBroadcast(context,
                    contentIntentRequestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pDeleteIntent = PendingIntent.getBroadcast(context,
                    deleteIntentRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // Unlike the mission notifications, this one clears itself when tapped.
            builder
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(getSmallIconId(context, intent))
                    .setLargeIcon(getLargeIcon(context, intent))
                    .setContentIntent(pContentIntent)
                    .setDeleteIntent(pDeleteIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL);
            // Only messages longer than 38 characters (39 or more) also get the full text passed
            // through a big text style.
            if (message != null && message.length() > 38) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }
            notification = builder.build();
        }

        return notification;
    }

    /**
     * Returns null, after logging, when the push data extra is not valid JSON.
     */
    private JSONObject parsePushData(Intent intent) {
        JSONObject pushData = null;
        try {
            pushData = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
        } catch (JSONException e) {
            Log.e("SAPPPushNotif", "Unexpected JSONException when receiving push data: ", e);
        }
        return pushData;
    }


}
