/*
 * Tells the sender that the message was picked up, names messenger and recipient, and opens the
 * picked-up screen. execute checks all three roles, with the current user as sender. Title and
 * text are computed once and cached in fields.
 */
package com.tallevio.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tallevio.android.R;
import com.tallevio.message.MessageParticipant;
import com.tallevio.mission.SenderScreenMessagePickedUpActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.ParseNotification;

import java.util.List;

class PickedUpNotification extends BaseNotification {

	private CharSequence title;
	private CharSequence text;

	public PickedUpNotification(Context context, ParseNotification notification) {
		super(context, notification);
	}

	@Override
	public void execute() throws ValidationException {
		// The sender must be the current user. Messenger and recipient only need a first name and
		// profile image.
		verifyRoles(MessageParticipant.SENDER);
	}

	@Override
	public CharSequence getTitle() {
		if (title == null) {
			title = context.getText(R.string.notifMAMtitle);
		}
		return title;
	}

	/**
	 * Format arguments are messenger first, then recipient, the reverse of the loc arg order. For
	 * example, locArgs ["Ann", "Bob"] gives messenger "Bob" and recipient "Ann". Only the
	 * recipient falls back to a payload field.
	 */
	@Override
	public CharSequence getText() {
		if (text == null) {
			List<String> locArgs = notification.getLocArgs();
			String recipientName;
			if (locArgs.size() > 0) {
				recipientName = locArgs.get(0);

			} else {
				recipientName = notification.getRecipientName();
				if (recipientName == null) {
					recipientName = context.getString(R.string.somebody);
				}
			}
			String messengerName;

			// The messenger has no payload fallback: without a second loc arg it is always the
			// generic string.
			messengerName = locArgs.size() > 1 ? locArgs.get(1) : context.getString(R.string.somebody);

			text = context.getString(R.string.notifMAMtext_messenger_recipient,
					messengerName,
					recipientName);
		}
		return text;
	}

	public CharSequence getBigText() {
		return getText();
	}

	@Override
	public CharSequence getSummary() {
		return getText();
	}

	@Override
	public Intent createIntent(boolean inBackground) {
		return SenderScreenMessagePickedUpActivity.createIntent(context, notification, inBackground);
	}

	@Override
	public Notification build() {
		// The request code from keyOf with FLAG_UPDATE_CURRENT means a rebuild refreshes this
		// key's content intent.
		int requestCode = NotificationGroup.keyOf(notification);
		Intent intent = createIntent(true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(
				context,
				requestCode,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Swiping it away sends the dismiss broadcast with markRead=true. Tapping it opens the
		// screen and removes the notification.
		return new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_notify_default)
				.setLargeIcon(loadBitmap(R.drawable.ic_notify_exclamation))
				.setContentTitle(getTitle())
				.setContentText(getText())
				.setCategory(NotificationCompat.CATEGORY_SOCIAL)
				.setContentIntent(contentIntent)
				.setDeleteIntent(getPendingBroadcast(context, notification.getObjectId(), true))
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(getBigText()))
				.setDefaults(Notification.DEFAULT_ALL)
				.setGroup("com.tallevio.android.notification.group")
				.build();

	}

	/**
	 * Not sticky, which matches the auto-cancel build.
	 */
	@Override
	public boolean isSticky() {
		return false;
	}

	@Override
	public void onDismiss() {
		//no-op
	}


}
