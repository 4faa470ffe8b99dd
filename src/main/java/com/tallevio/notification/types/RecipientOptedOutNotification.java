/*
 * Tells the messenger that the recipient declined, and opens the opted-out screen. execute only
 * checks that sender and recipient carry data, with no match to the current user and no messenger
 * check. isActionRequired compares the mission state's active message with this notification's
 * message, and onDismiss completes delivery only when they match.
 */
package com.tallevio.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tallevio.android.R;
import com.tallevio.message.MessageParticipant;
import com.tallevio.mission.MessengerScreenRecipientOptedOutActivity;
import com.tallevio.mission.MissionState;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.ParseNotification;

import java.util.ArrayList;
import java.util.List;

class RecipientOptedOutNotification extends BaseNotification {

	private CharSequence title;
	private CharSequence text;

	public RecipientOptedOutNotification(Context context, ParseNotification notification) {
		super(context, notification);
	}

	@Override
	public void execute() throws ValidationException {

		// Both checks pass a null id, so neither role is matched against the current user. One
		// issue is rethrown as is, and two are wrapped.
		ArrayList<ValidationException> issues = new ArrayList<ValidationException>();
		try {
			verifyRole(MessageParticipant.SENDER, null);
		} catch (ValidationException e) {
			issues.add(e);
		}
		try {
			verifyRole(MessageParticipant.RECIPIENT, null);
		} catch (ValidationException e) {
			issues.add(e);
		}

		if (issues.size() > 1) {
			throw new ValidationIssuesException(notification.getType(), issues);
		}

		if (issues.size() == 1) {
			throw issues.get(0);
		}
	}

	@Override
	public CharSequence getTitle() {
		if (title == null) {
			title = context.getText(R.string.notifRDDtitle);
		}
		return title;
	}

	@Override
	public CharSequence getText() {
		if (text == null) {
			List<String> locArgs = notification.getLocArgs();
			// Only loc arg 0 is read. With no loc args the generic somebody string is used.
			String recipientName = locArgs.size() > 0
					? locArgs.get(0) :
					context.getString(R.string.somebody);

			text = context.getString(R.string.notifRDDtext_recipient, recipientName);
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
		return MessengerScreenRecipientOptedOutActivity.createIntent(context, notification, inBackground);
	}

	@Override
	public Notification build() {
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
				.setLargeIcon(loadBitmap(R.drawable.ic_notify_error))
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

	@Override
	public boolean isSticky() {
		return false;
	}

	@Override
	public boolean isActionRequired() {

		// True when not in a mission, or when the active message differs from this notification's
		// message. Example: during a mission on message A, a notification about message A gives
		// false, so onDismiss completes delivery. The || stops before getActiveMessageId() when
		// not in a mission.
		MissionState missionState = MissionState.from(context);
		return !missionState.isInMission() ||
				!missionState.getActiveMessageId().equals(notification.getMessage().getObjectId());
	}


	@Override
	public void onDismiss() {

		// completeDelivery takes the notification's object id, not the message id compared in
		// isActionRequired.
		if (!isActionRequired()) {
			MissionState.from(context).completeDelivery(notification.getObjectId());
		}
	}


}
