/*
 * Tells the sender that a mission finished, names the recipient, and opens the mission-complete
 * screen on tap. execute requires the current user to be the sender and the other roles to carry
 * data. Title and text are cached after first use. The notification cancels on tap, and when
 * cleared it sends the dismiss broadcast with markRead set.
 */
package com.tallevio.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tallevio.android.R;
import com.tallevio.message.MessageParticipant;
import com.tallevio.mission.SenderScreenMissionCompleteActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.ParseNotification;

import java.util.List;

class MissionCompleteNotification extends BaseNotification {

	private CharSequence title;
	private CharSequence text;

	public MissionCompleteNotification(Context context, ParseNotification notification) {
		super(context, notification);
	}

	@Override
	public void execute() throws ValidationException {
		verifyRoles(MessageParticipant.SENDER);
	}

	@Override
	public CharSequence getTitle() {
		if (title == null) {
			title = context.getText(R.string.notifMCNtitle);
		}
		return title;
	}

	/**
	 * Uses loc arg 0, otherwise the payload's recipient name, otherwise the generic string.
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

			// Example: with no loc args and no payload recipient name, the format string is filled
			// with the generic somebody string.
			text = context.getString(R.string.notifMCNtext_recipient, recipientName);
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
		return SenderScreenMissionCompleteActivity.createIntent(context, notification, inBackground);
	}

	@Override
	public Notification build() {
		// With FLAG_UPDATE_CURRENT, a rebuild for the same key refreshes the extras of the earlier
		// content intent instead of adding a second one.
		int requestCode = NotificationGroup.keyOf(notification);
		Intent intent = createIntent(true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(
				context,
				requestCode,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		return new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_notify_default)
				.setLargeIcon(loadBitmap(R.drawable.ic_notify_congrats))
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
	 * Not sticky: it is auto-cancelled and can be cleared, unlike the question and review types.
	 */
	@Override
	public boolean isSticky() {
		return false;
	}

	/**
	 * No extra work is done. The delete intent already carries markRead=true.
	 */
	@Override
	public void onDismiss() {
		//no-op
	}


}
