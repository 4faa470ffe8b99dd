/*
 * Builds the notification that asks a message recipient to opt in or out. The notification cannot
 * be swiped away and does not clear when tapped. A tap opens RecipientOptInRequestActivity, and
 * two action buttons broadcast opt-in and opt-out intents built by NotificationHandlingReceiver
 * from the notification's object id. The title and text are read from string resources on first
 * use and cached in fields, and the summary and big-text views reuse them. execute does nothing
 * but call verifyRoles with RECIPIENT, so any ValidationException it raises goes straight to the
 * caller.
 */
package com.tallevio.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tallevio.android.R;
import com.tallevio.message.MessageParticipant;
import com.tallevio.mission.RecipientOptInRequestActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.NotificationHandlingReceiver;
import com.tallevio.notification.ParseNotification;

class RecipientOptInNotification extends BaseNotification {

    /**
     * Both stay null until the matching getter first runs, so null means "not loaded yet" rather
     * than "no text".
     */
    private CharSequence title;
    private CharSequence text;

    /**
     * The context and notification passed here are used below as the context and notification
     * fields.
     */
    public RecipientOptInNotification(Context context, ParseNotification notification) {
        super(context, notification);
    }

    @Override
    public void execute()  throws ValidationException {
        // No work beyond the role check happens here; nothing is shown and no state changes.
        verifyRoles(MessageParticipant.RECIPIENT);

    }

    @Override
    public CharSequence getTitle() {
        // Lazy load: the resource is read once per instance, and later calls return the cached
        // CharSequence.
        if (title == null) {
            title = context.getText(R.string.notifSTFtitle);
        }
        return title;
    }

    @Override
    public CharSequence getText() {
        if (text == null) {
            text = context.getText(R.string.notifSTFtext);
        }
        return text;
    }

    /**
     * Not an override; build feeds it to BigTextStyle, so the expanded view shows the same text as
     * the collapsed one.
     */
    public CharSequence getBigText() {
        return getText();
    }

    @Override
    public CharSequence getSummary() {
        return getTitle();
    }


    @Override
    public Intent createIntent(boolean inBackground) {
        // This always passes false as the third argument, whatever inBackground is. build passes
        // true instead.
        return RecipientOptInRequestActivity.createIntent(context, notification, false);
    }


    @Override
    public Notification build() {
        // requestCode is the base for this notification's PendingIntents: click uses it, opt-in
        // uses requestCode+5 and opt-out uses requestCode+6. For example, requestCode 10 gives
        // 10, 15 and 16.
        int requestCode = NotificationGroup.keyOf(notification);
        // Unlike createIntent, the click intent passes true and adds FLAG_ACTIVITY_NEW_TASK, so
        // the activity starts in its own task when launched from the notification.
        Intent intent = RecipientOptInRequestActivity.createIntent(context, notification, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent optInIntent = NotificationHandlingReceiver.missionOptInIntent(notification.getObjectId());
        Intent optOutIntent = NotificationHandlingReceiver.missionOptOutIntent(notification.getObjectId());

        // With FLAG_UPDATE_CURRENT, a PendingIntent with the same request code and an equal intent
        // is reused with its extras replaced, so the separate codes keep the opt-in and opt-out
        // broadcasts apart.
        PendingIntent clickIntent = PendingIntent.getActivity(context, requestCode,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent optInPending = PendingIntent.getBroadcast(context, requestCode + 5,
                optInIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent optOutPending = PendingIntent.getBroadcast(context, requestCode + 5+1,
                optOutIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setOngoing(true) with setAutoCancel(false) keeps the entry in place after a tap or a
        // swipe. It disappears only when other code cancels it. The fixed group key bundles it
        // with other notifications that use the same key.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
            .setSmallIcon(R.drawable.ic_stat_notify_default)
            .setLargeIcon(loadBitmap(R.drawable.ic_notify_question))
            .setContentTitle(getTitle())
            .setContentText(getText())
            .setStyle(new NotificationCompat.BigTextStyle().bigText(getBigText()))
            .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setContentIntent(clickIntent)
            .setDeleteIntent(getPendingBroadcast(context, notification.getObjectId(), false))
                .setOngoing(true)
                .setAutoCancel(false)
                .addAction(0, context.getText(R.string.notifSTFactionOptIn), optInPending)
                .addAction(0, context.getText(R.string.notifSTFactionOptOut), optOutPending)
                .setDefaults(Notification.DEFAULT_ALL)
                .setGroup("com.tallevio.android.notification.group");
        return builder.build();
    }


    /**
     * Nothing to release for this type, so dismissal has no side effect.
     */
    @Override
    public void onDismiss() {
    }


    @Override
    public boolean isSticky() {
        // Reports the notification as sticky, in line with the ongoing flag set in build.
        return true;
    }

}
