/*
 * Tells the sender that a mission failed, names the recipient, and opens the mission-failed
 * screen. execute checks only two roles itself: the sender must be the current user and the
 * recipient must carry data, while the messenger is not checked. Title and text are cached after
 * first use. The notification auto-cancels and sends the mark-read dismiss broadcast when cleared.
 */
package com.tallevio.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.tallevio.android.R;
import com.tallevio.message.MessageParticipant;
import com.tallevio.mission.SenderScreenMissionFailedActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.ParseNotification;
import com.tallevio.user.CurrentUser;

import java.util.ArrayList;

class MissionFailedNotification extends BaseNotification {

	private CharSequence title;
	private CharSequence text;

	public MissionFailedNotification(Context context, ParseNotification notification) {
		super(context, notification);
	}

	@Override
	public void execute() throws ValidationException {
		// Reads the session afresh rather than the id cached at construction. CurrentUser.get()
		// must return a signed-in user with a public user here, or the call chain throws.
		String id = CurrentUser.get().getPublicUser().getObjectId();

		// Aggregates like verifyRoles: one issue is rethrown as is, and two are wrapped in
		// ValidationIssuesException.
		ArrayList<ValidationException> issues = new ArrayList<ValidationException>();
		try {
			verifyRole(MessageParticipant.SENDER, id);
		} catch (ValidationException e) {
			issues.add(e);
		}
		try {
			// A null id means the recipient is checked only for first name and profile image, not
			// matched against anyone.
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
			title = context.getText(R.string.notifMRMtitle);
		}
		return title;
	}

	@Override
	public CharSequence getText() {
		if (text == null) {
			// Only the payload's recipient name is used, never the loc args. A null name falls
			// back to the generic string.
			String recipientName = notification.getRecipientName();
			if (recipientName == null) {
				recipientName = context.getString(R.string.somebody);
			}

			text = context.getString(R.string.notifMRMtext_recipient, recipientName);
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
		return SenderScreenMissionFailedActivity.createIntent(context, notification, inBackground);
	}

	@Override
	public Notification build() {
		// Uses the same keyed request code as the other types, so a rebuild for this key updates
		// the earlier content intent.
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
