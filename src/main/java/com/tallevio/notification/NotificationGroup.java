/*
 * Tracks posted push notifications as two parallel JSON arrays in a private SharedPreferences
 * file, one of notification ids and one of their summary texts, kept index for index. add appends
 * to both arrays and posts the single notification; remove cancels it and rewrites both arrays
 * without it. showGroupNotification builds an inbox-style summary under fixed id 27398 once at
 * least two entries are stored. Each platform notification id is the String hashCode of the
 * notification id, which lets remove and clearAll cancel what add posted. Before Lollipop an entry
 * is posted on its own only while it is the sole stored one.
 */
package com.tallevio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.tallevio.android.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Convenience methods for managing a group of notifications
 */
public class NotificationGroup {

    /* Preference file */

    private final static String PREFERENCES_NAME = "SomebodyNotificationGroup";

    /* Preference keys */

    private final static String PREF_NOTIFICATION_STRING_ARRAY_ID = "notificationsIDJsonArray";

    /**
     * Texts are stored under a separate key but in the same order as the ids, so index i of both
     * arrays describes one notification.
     */
    private final static String PREF_NOTIFICATION_STRING_ARRAY_TEXT = "notificationsTextJsonArray";

    /* Members */

    private final Context context;

    /**
     * Backs both arrays; every read reparses the stored JSON, so an instance holds no cached list.
     */
    private final SharedPreferences preferences;

    /* Factory methods */

    public static int hashCodeOf(String notificationId) {
        // The platform notification id is the string's hashCode, so the same id string always maps
        // to the same posted notification.
        return notificationId.hashCode();
    }

    public final static int keyOf(ParseNotification notification) {
        return NotificationGroup.hashCodeOf(notification.getObjectId());
    }

    /**
     * Returns an instance of this store
     */
    public final static NotificationGroup getInstance(Context context) {
        // Each call builds a new object bound to the application context; the shared state lives
        // in the preferences file, not in the instance.
        return new NotificationGroup(context.getApplicationContext());
    }

    private NotificationGroup(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /* Data access */

    /**
     * Returns the number of existing notifications in this group
     */
    public int getCount() {
        // Counts ids only; a corrupt ids value parses as empty and yields zero.
        return loadIdsJson().length();
    }

    /**
     * Returns the list of notification summaries.
     */
    public List<String> getTexts() {
        // Returns an empty or partial list when an element cannot be read as a string; the error
        // is logged rather than thrown.
        List<String> result = new ArrayList<String>();
        try {
            JSONArray array = loadTextsJson();
            for(int i = 0 ; i < array.length() ; i++) {
                result.add(array.getString(i));
            }
        } catch(JSONException e) {
            Log.e("SAPPPushNotif", "Couldn't parse list of notifications", e);
        }
        return result;
    }

    /**
     * Builds the same list as getTexts from the stored texts array.
     */
    public List<String> getTextsList() {
        List<String> result = new ArrayList<String>();
        try {
            JSONArray array = loadTextsJson();
            for(int i = 0 ; i < array.length() ; i++) {
                result.add(array.getString(i));
            }
        } catch(JSONException e) {
            Log.e("SAPPPushNotif", "Couldn't parse list of notifications", e);
        }
        return result;
    }

    private JSONArray loadTextsJson() {
        // A missing key reads as an empty array; unparseable JSON is logged and also treated as
        // empty.
        String jsonString = this.preferences.getString(PREF_NOTIFICATION_STRING_ARRAY_TEXT, "[]");
        JSONArray array;
        try {
            array = new JSONArray(jsonString);
        } catch(JSONException e) {
            Log.e("SAPPPushNotif", "Couldn't parse list of notifications", e);
            array = new JSONArray();
        }
        return array;
    }

    private JSONArray loadIdsJson() {
        // Same fallback as loadTextsJson, applied to the ids key.
        String jsonString = this.preferences.getString(PREF_NOTIFICATION_STRING_ARRAY_ID, "[]");
        JSONArray array;
        try {
            array = new JSONArray(jsonString);
        } catch(JSONException e) {
            Log.e("SAPPPushNotif", "Couldn't parse list of notifications", e);
            array = new JSONArray();
        }
        return array;
    }

    /* Operations */

    public void add(String notificationId, String notificationSummary, Notification payload, boolean showGroupOnChange) {
        // Both arrays are reloaded and appended together so their indices stay aligned; there is
        // no duplicate check, so adding an id twice stores it twice.
        JSONArray ids = loadIdsJson();
        JSONArray texts = loadTextsJson();

        ids.put(notificationId);
        texts.put(notificationSummary);

        // The write is committed before postNotification runs, because its pre-Lollipop branch
        // reads the count back from preferences.
        preferences.edit()
            .putString(PREF_NOTIFICATION_STRING_ARRAY_ID, ids.toString())
            .putString(PREF_NOTIFICATION_STRING_ARRAY_TEXT, texts.toString())
        .commit();

        postNotification(notificationId, payload);
        if(showGroupOnChange) {
            showGroupNotification();
        }
    }

    /**
     * @param notificationId The notification ID to remove
     */
    public void remove(String notificationId, boolean keepGroupVisible) {

        // The individual notification is cancelled even when the id is not stored.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(hashCodeOf(notificationId));

        JSONArray ids = loadIdsJson();
        JSONArray texts = loadTextsJson();
        JSONArray idsPost = new JSONArray();
        JSONArray textsPost = new JSONArray();
        // Stays -1 unless the id is found; every matching entry is dropped, not just the first,
        // and the last match's index is kept.
        int idIndex = -1;

        try {
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.getString(i);

                if (!notificationId.equals(id)) {
                    idsPost.put(id);
                    textsPost.put(texts.get(i));
                } else {
                    idIndex = i;
                }
            }
        } catch(JSONException e) {
            Log.e("SAPPPushNotif", "Couldn't parse list of notifications", e);
        }

        // Preferences are rewritten only when something was removed.
        if(idIndex >= 0) {
            preferences.edit()
                .putString(PREF_NOTIFICATION_STRING_ARRAY_ID, idsPost.toString())
                .putString(PREF_NOTIFICATION_STRING_ARRAY_TEXT, textsPost.toString())
            .commit();
        }

        // With fewer than two entries left the summary is cancelled; for example, removing one of
        // two entries leaves one and hides the summary.
        if (idsPost.length() < 2) {
            cancelGroupNotification();
        }

        // showGroupNotification itself declines when fewer than two entries remain, so this only
        // reposts the summary for larger groups.
        if (keepGroupVisible == true) {
            showGroupNotification();
        }
    }

    public boolean showGroupNotification() {
        List<String> texts = getTexts();

        // A group of zero or one text posts nothing and reports false.
        if(texts.size() < 2) {
            return false;
        }

        // Before Lollipop, the individual notifications are replaced by the group summary
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            JSONArray array = loadIdsJson();
            try {
                for (int i = 0; i < array.length(); i++) {
                    cancelNotification(array.getString(i));
                }
            } catch (JSONException e) {
                Log.e("SAPPPushNotif", "Couldn't parse list of notifications", e);
            }
        }

        // Tapping the summary opens NotificationActionsActivity and dismissing it sends a
        // broadcast; each pending intent has its own request code, so the two stay distinct.
        Intent showAllIntent = NotificationActionsActivity.createIntent(context);
        PendingIntent showAllPendingIntent = PendingIntent.getActivity(context, 27398, showAllIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent onDismiss = NotificationHandlingReceiver.dismissGroupIntent();
        PendingIntent dismissIntent = PendingIntent.getBroadcast(context, 27399, onDismiss, PendingIntent.FLAG_UPDATE_CURRENT);

        // The text count is passed twice, once to pick the plural form and once as the format
        // argument; for example, three texts pick the plural form filled with 3.
        String notificationTitle = context.getResources().getQuantityString(R.plurals.formatXSomebodyNotifications, texts.size(), texts.size());

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle().setBigContentTitle(notificationTitle);
        for(String text : texts) {
            inboxStyle.addLine(text);
        }

        // Built as the summary of a fixed group key, with default sound, vibration and lights, and
        // cancelled automatically on tap.
        Notification payload = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_stat_notify_default)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notify_default_big))
            .setContentTitle(notificationTitle)
            .setContentText(context.getString(R.string.groupNotificationText))
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
            .setContentIntent(showAllPendingIntent)
            .setDeleteIntent(dismissIntent)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_ALL)
            .setStyle(inboxStyle)
            .setGroup("com.tallevio.android.notification.group")
            .setGroupSummary(true)
            .build();

        // Posting again under id 27398 replaces any summary already shown, and the cancels in
        // clearAll and cancelGroupNotification target the same id.
        NotificationManagerCompat.from(context).notify(27398, payload);

        return true;
    }

    /**
     * Dismisses all underlying notifications in this group
     * @param keepGroupVisible If true, only dismiss if count > 1.
     */
    public void clearAll(boolean keepGroupVisible) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        JSONArray notificationIDs = loadIdsJson();

        // True when keepGroupVisible is false, or when more than one id is stored; for example,
        // keepGroupVisible true with one stored id leaves that notification and its entry in
        // place.
        boolean shouldCancel = keepGroupVisible == false || (keepGroupVisible == true && notificationIDs.length() > 1);

        if (shouldCancel) {
            try {
                for (int i = 0; i < notificationIDs.length(); i++) {
                    cancelNotification(notificationIDs.getString(i));
                }
            } catch (JSONException e) {
                Log.e("SAPPPushNotif", "Couldn't parse list of notifications", e);
            }

            // Removing the keys makes later loads fall back to empty arrays.
            preferences.edit()
                    .remove(PREF_NOTIFICATION_STRING_ARRAY_ID)
                    .remove(PREF_NOTIFICATION_STRING_ARRAY_TEXT)
                    .commit();
        }

        // The summary is cancelled in every case, even when the individual notifications are kept.
        notificationManager.cancel(27398);
    }

    public void cancelGroupNotification() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(27398);
    }

    private void postNotification(String notificationId, Notification notification) {

        // From Lollipop on, every entry is posted individually under its hashed id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.notify(hashCodeOf(notificationId), notification);
        }
        else if (getCount() == 1) {
            // Before Lollipop an entry is posted only when it is the sole stored one; for example,
            // adding a second entry finds a count of 2 and leaves it to the summary.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(hashCodeOf(notificationId), notification);
        }
    }

    private void cancelNotification(String notificationId) {
        // Both branches cancel the same hashed id; only the manager used differs by platform
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            manager.cancel(hashCodeOf(notificationId));
        }
        else {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(hashCodeOf(notificationId));
        }
    }
}
