/*
 * Keeps the current mission in a private shared preferences file named missionState and mirrors it
 * in an ongoing notification and in local broadcasts. A mission is active exactly while
 * activeMessageId is stored. Delivery is a flag on top of that, with optional RAD and RDD
 * notification ids. Each state change commits its edit, calls updateNotification, then broadcasts
 * one of three actions, whose matching filters are public so receivers can register for them. An
 * instance holds nothing beyond the preferences, so every instance made by from() reads the same
 * values.
 */
package com.tallevio.mission;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.tallevio.android.R;
import com.tallevio.notification.NotificationGroup;

public class MissionState {

	/**
	 * Always wraps the application context, so an activity passed in is not kept.
	 */
	public static final MissionState from(Context context) {
		return new MissionState(context.getApplicationContext());
	}

	public static final boolean isMissionActive(Context context) {
		return from(context).isInMission();
	}

	private final static Intent startedIntent = new Intent(
			"com.tallevio.androidintent.action.STARTED_MISSION");
	private final static Intent deliveryIntent = new Intent(
			"com.tallevio.androidintent.action.STARTED_MISSION_DELIVERY");
	private final static Intent stoppedIntent = new Intent(
			"com.tallevio.androidintent.action.STOPPED_MISSION");

	public final static IntentFilter startedFilter = new IntentFilter(
			"com.tallevio.androidintent.action.STARTED_MISSION");
	public final static IntentFilter deliveryFilter = new IntentFilter(
			"com.tallevio.androidintent.action.STARTED_MISSION_DELIVERY");
	public final static IntentFilter stoppedFilter = new IntentFilter(
			"com.tallevio.androidintent.action.STOPPED_MISSION");

	private final Context appContext;
	private final SharedPreferences preferences;

	private MissionState(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences("missionState",
				Context.MODE_PRIVATE);
	}

	public String getActiveMessageId() {
		return preferences.getString("activeMessageId", null);
	}

	public String getActiveRecipientName() {
		// Falls back to the somebody string when no name was stored.
		return preferences.getString("activeRecipientName",
				appContext.getString(R.string.somebody));
	}

	public boolean isInMission() {
		return getActiveMessageId() != null;
	}

	/**
	 * Starting a mission removes the delivery keys and the RDD id left by any earlier mission, so
	 * isInDelivery stays false until startDelivery or markDeliveryStarted runs.
	 */
	public void startMission(String messageId, String recipientName) {
		preferences.edit().putString("activeMessageId", messageId)
				.putString("activeRecipientName", recipientName)
				.remove("inDelivery").remove("deliveryRADNotificationId")
				.remove("deliveryRDDNotificationId").commit();
		// commit writes synchronously, so the preferences already hold the new values when the
		// notification is rebuilt and when the broadcast is sent.
		updateNotification();
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(
				startedIntent);
	}

	public void startDelivery(String notificationId) {
		// Throws unless a message id is stored, so delivery can never be flagged outside a
		// mission.
		if (!isInMission())
			throw new IllegalStateException("Not in a mission");

		preferences
				.edit()
				.putBoolean("inDelivery", true)
				.putString("deliveryRADNotificationId", notificationId).commit();
		updateNotification();
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(
				deliveryIntent);
	}

	/**
	 * Marks the mission as in delivery without a delivery RAD notification.
	 */
	public void markDeliveryStarted() {
		if (!isInMission())
			throw new IllegalStateException("Not in a mission");

		preferences.edit().putBoolean("inDelivery", true)
				.remove("deliveryRADNotificationId").commit();
		updateNotification();
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(
				deliveryIntent);
	}

	public void endMission() {
		preferences.edit().remove("activeMessageId").remove("inDelivery")
				.remove("deliveryRADNotificationId").commit();
		updateNotification();
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(
				stoppedIntent);
	}

	/**
	 * Ends the mission as endMission does, and also stores the RDD notification id. That id stays
	 * until the next startMission removes it.
	 */
	public void completeDelivery(String rddNotificationId) {
		preferences.edit()
				.putString("deliveryRDDNotificationId", rddNotificationId)
				.remove("activeMessageId").remove("inDelivery")
				.remove("deliveryRADNotificationId").commit();
		updateNotification();
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(
				stoppedIntent);
	}

	public boolean isInDelivery() {
		// The inDelivery flag counts only while a mission is active, so a leftover flag with no
		// message id reads as false.
		return isInMission() && preferences.getBoolean("inDelivery", false);
	}

	public String getDeliveryRadNotificationId() {
		return preferences.getString("deliveryRADNotificationId", null);
	}

	public String getDeliveryRddNotificationId() {
		return preferences.getString("deliveryRDDNotificationId", null);
	}

	/**
	 * With an active mission, this clears the other notifications in NotificationGroup and posts
	 * one ongoing notification. During delivery, tapping it opens MissionActivity for the message;
	 * before delivery, it opens the wait opt-in screen. With no mission, the notification is
	 * cancelled. The request code and the notification id are both 27397, so each call replaces
	 * the same notification.
	 */
	public void updateNotification() {
		final String messageId = getActiveMessageId();
		if (messageId != null) {
			NotificationGroup.getInstance(appContext).clearAll(false);
			final PendingIntent intent;
			if (isInDelivery()) {
				intent = PendingIntent.getActivity(appContext,
						27397, MissionActivity
								.newIntent(appContext, messageId),
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				intent = PendingIntent
						.getActivity(appContext,
								27397,
								MessengerScreenWaitOptInActivity
										.createIntent(appContext),
								PendingIntent.FLAG_UPDATE_CURRENT);
			}

			CharSequence title = appContext
					.getText(R.string.notifProgressTitle);
			CharSequence text = appContext.getText(R.string.notifProgressText);

			// The notification is ongoing and does not auto cancel, so it stays until
			// updateNotification cancels it once no mission is active.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
					.setSmallIcon(R.drawable.ic_stat_notify_default)
					.setContentTitle(title)
					.setContentText(text)
					.setStyle(new NotificationCompat.BigTextStyle()
							.setBigContentTitle(title).bigText(
									text))
					.setCategory(NotificationCompat.CATEGORY_SOCIAL).setOngoing(true)
					.setAutoCancel(false).setContentIntent(intent);

			NotificationManagerCompat.from(appContext).notify(
					27397, builder.build());
		} else {
			NotificationManagerCompat.from(appContext).cancel(
					27397);
		}
	}

}
