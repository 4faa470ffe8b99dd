/*
 * Tells the messenger that the recipient agreed to the message, and opens the opted-in screen. It
 * always reports itself disabled, ignoring the base check on mission activity. isActionRequired is
 * true when no mission is active. onDismiss then either starts delivery and clears the group, or
 * only marks the notification read.
 */
package com.tallevio.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tallevio.android.R;
import com.tallevio.message.MessageParticipant;
import com.tallevio.mission.MessengerScreenRecipientOptedInActivity;
import com.tallevio.mission.MissionState;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.ParseNotification;

import java.util.List;

class RecipientOptedInNotification extends BaseNotification {

	private CharSequence title;
	private CharSequence text;

	public RecipientOptedInNotification(Context context, ParseNotification notification) {
		super(context, notification);
	}

	@Override
	public void execute() throws ValidationException {
		// Requires the current user to be the messenger. The other roles only need data.
		verifyRoles(MessageParticipant.MESSENGER);
	}

	@Override
	public CharSequence getTitle() {
		if (title == null) {
			// Uses getString, so any styling in the resource is dropped, unlike the titles of the
			// other types, which use getText.
			title = context.getString(R.string.notifRADtitle);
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

			text = context.getString(R.string.notifRADtext_recipient, recipientName);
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
		return MessengerScreenRecipientOptedInActivity.createIntent(context, notification, inBackground);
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

	@Override
	public boolean isSticky() {
		return false;
	}

	@Override
	public boolean isDisabled() {
		// Always true, whatever the mission state.
		return true;
	}

	@Override
	public boolean isActionRequired() {
		return !MissionState.isMissionActive(context);
	}


	@Override
	public void onDismiss() {

		// An active mission means no action is required. In that case delivery starts with this
		// notification's object id and the whole group is cleared with false. Otherwise the
		// notification is only marked read.
		MissionState missionState = MissionState.from(context);
		if (!isActionRequired()) {
			missionState.startDelivery(notification.getObjectId());
			NotificationGroup.getInstance(context).clearAll(false);
		} else {
			notification.markAsRead(context);
		}

	}


}
