/*
 * Shows a sticky question to the current user as messenger, with actions to refuse the mission or
 * open the message. Title, text and expanded text are computed on first use and cached in fields,
 * so later calls return the first result. build gives the content intent and the reject broadcast
 * different request codes so that they stay two separate PendingIntents.
 */
package com.tallevio.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.tallevio.android.R;
import com.tallevio.message.Message;
import com.tallevio.message.MessageDetailActivity;
import com.tallevio.message.MessageParticipant;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.NotificationHandlingReceiver;
import com.tallevio.notification.ParseNotification;

import java.util.List;

class MessageQuestionNotification extends BaseNotification {

	private CharSequence title;
	private CharSequence text;
	private CharSequence bigText;

	public MessageQuestionNotification(Context context, ParseNotification notification) {
		super(context, notification);
	}

	@Override
	public void execute() throws ValidationException {
		// Requires the current user to be the messenger. Sender and recipient only need a first
		// name and profile image.
		verifyRoles(MessageParticipant.MESSENGER);
	}

	@Override
	public CharSequence getTitle() {
		if (title == null) {
			title = context.getText(R.string.notifMARtitle);
		}
		return title;
	}

	@Override
	public CharSequence getText() {
		// The sender name comes from loc arg 0, else the payload's sender name, else the generic
		// somebody string. The recipient uses loc arg 1 in the same way. Example: locArgs ["Ann"]
		// gives sender Ann and takes the recipient from getRecipientName().
		if (text == null) {
			List<String> locArgs = notification.getLocArgs();
			String senderName;
			if (locArgs.size() > 0) {
				senderName = locArgs.get(0);
			} else {
				senderName = notification.getSenderName();
				if (senderName == null) {
					senderName = context.getString(R.string.somebody);
				}
			}
			String recipientName;
			if (locArgs.size() > 1) {
				recipientName = locArgs.get(1);
			} else {
				recipientName = notification.getRecipientName();
				if (recipientName == null) {
					recipientName = context.getString(R.string.somebody);
				}
			}
			text = context.getString(R.string.notifMARtext_sender_recipient,
					senderName,
					recipientName);
		}
		return text;
	}

	/**
	 * Puts the quoted message body on a new line. The italic span starts after the newline, so the
	 * first line stays plain. Without a message it falls back to the plain text.
	 */
	public CharSequence getBigText() {
		if (bigText == null) {
			Message message = notification.getMessage();
			if (message != null) {
				SpannableStringBuilder sb = new SpannableStringBuilder(getText()).append("\n");
				int start = sb.length();
				sb.append("\"").append(message.getFormattedBody(context, false)).append("\"");
				sb.setSpan(new StyleSpan(Typeface.ITALIC), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				bigText = sb;
			} else {
				bigText = getText();
			}
		}
		return bigText;
	}

	@Override
	public CharSequence getSummary() {
		return getText();
	}

	@Override
	public Intent createIntent(boolean inBackground) {
		return MessageDetailActivity.createIntentFromNotification(context, notification, inBackground);
	}

	@Override
	public Notification build() {
		// The reject broadcast uses requestCode + 5, so it gets a request code separate from the
		// content intent's.
		int requestCode = NotificationGroup.keyOf(notification);
		Intent intent = createIntent(true);
		// NEW_TASK is needed because the activity is started from the application context, not
		// from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent rejectIntent = NotificationHandlingReceiver.rejectMissionIntent(notification);

		PendingIntent contentIntent = PendingIntent.getActivity(
				context,
				requestCode,
				intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent rejectIntentPending = PendingIntent.getBroadcast(
				context,
				requestCode + 5,
				rejectIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Clearing the notification fires the same reject broadcast as the refuse action, because
		// that broadcast is also the delete intent. Ongoing with no auto-cancel keeps it in place
		// after a tap.
		return new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_stat_notify_default)
				.setLargeIcon(loadBitmap(R.drawable.ic_notify_question))
				.setContentTitle(getTitle())
				.setContentText(getText())
				.setStyle(new NotificationCompat.BigTextStyle().bigText(getBigText()))
				.setCategory(NotificationCompat.CATEGORY_SOCIAL)
				.setContentIntent(contentIntent)
				.setDeleteIntent(rejectIntentPending)
				.setOngoing(true)
				.setAutoCancel(false)
				.addAction(0, this.context.getText(R.string.notifMARactionRefuse), rejectIntentPending)
				.addAction(0, this.context.getText(R.string.notifMARactionSeeMessage), contentIntent)
				.setDefaults(Notification.DEFAULT_ALL)
				.setGroup("com.tallevio.android.notification.group")
				.build();

	}

	@Override
	public boolean isSticky() {
		return true;
	}

	/**
	 * Nothing runs here. Refusing is handled by the reject broadcast instead.
	 */
	@Override
	public void onDismiss() {
		//no-op
	}


}
