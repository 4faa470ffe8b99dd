/*
 * Asks the recipient to review the messenger, and opens the review screen. execute requires the
 * current user to be the recipient. The notification is ongoing, not auto-cancelled and sticky. It
 * is the only type here that sets no delete intent.
 */
package com.tallevio.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tallevio.android.R;
import com.tallevio.message.MessageParticipant;
import com.tallevio.mission.RecipientReviewMessengerActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.ParseNotification;

import java.util.List;

class RecipientReviewNotification extends BaseNotification {

	private CharSequence title;
	private CharSequence text;

	public RecipientReviewNotification(Context context, ParseNotification notification) {
		super(context, notification);
	}

	@Override
	public void execute() throws ValidationException {
		// The recipient must be the current user. Messenger and sender only need a first name and
		// profile image.
		verifyRoles(MessageParticipant.RECIPIENT);
	}

	@Override
	public CharSequence getTitle() {
		if (title == null) {
			title = context.getText(R.string.notifRFRtitle);
		}
		return title;
	}

	@Override
	public CharSequence getText() {
		if (text == null) {
			List<String> locArgs = notification.getLocArgs();
			// Only loc arg 0 is read, as the messenger's name. With no loc args the generic
			// somebody string is used.
			String messengerName = locArgs.size() > 0
					? locArgs.get(0) :
					context.getString(R.string.somebody);

			text = context.getString(R.string.notifRFRtext_messenger, messengerName);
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
		return RecipientReviewMessengerActivity.createIntent(context, notification, inBackground);
	}

	@Override
	public Notification build() {
		int requestCode = NotificationGroup.keyOf(notification);
		// Builds the same intent as createIntent(true), but without adding FLAG_ACTIVITY_NEW_TASK
		// as the other types do.
		Intent intent = RecipientReviewMessengerActivity.createIntent(context, notification, true);
		PendingIntent contentIntent = PendingIntent.getActivity(
				context,
				requestCode,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		return new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_notify_default)
				.setLargeIcon(loadBitmap(R.drawable.ic_notify_question))
				.setContentTitle(getTitle())
				.setContentText(getText())
				.setCategory(NotificationCompat.CATEGORY_SOCIAL)
				.setContentIntent(contentIntent)
				.setOngoing(true)
				.setAutoCancel(false)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(getBigText()))
				.setDefaults(Notification.DEFAULT_ALL)
				.setGroup("com.tallevio.android.notification.group")
				.build();
	}

	/**
	 * Sticky, which matches the ongoing build with no auto-cancel.
	 */
	@Override
	public boolean isSticky() {
		return true;
	}

	/**
	 * Nothing runs on dismiss. No delete intent is set either.
	 */
	@Override
	public void onDismiss() {
		//no-op
	}
}
