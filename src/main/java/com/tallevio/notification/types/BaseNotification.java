/*
 * Turns a parsed push notification into a typed object that checks the message's participants and
 * builds an Android notification for it. The static create method picks a subclass from the
 * notification type code and passes it the application context. Each subclass then implements
 * execute for validation, the title and text accessors, the tap intent and the Notification
 * itself. The constructor reads the signed-in user once, so if no session exists then, currentUser
 * and currentUserId stay null for the object's life. verifyRoles and verifyRole let subclasses
 * gather every participant problem and throw them together.
 */
package com.tallevio.notification.types;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tallevio.message.Message;
import com.tallevio.message.MessageParticipant;
import com.tallevio.mission.MissionState;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.NotificationHandlingReceiver;
import com.tallevio.notification.NotificationType;
import com.tallevio.notification.ParseNotification;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.PublicUser;

import java.util.ArrayList;

public abstract class BaseNotification {
	protected final Context context;
	protected final ParseNotification notification;
	protected final CurrentUser session;
	protected final PublicUser currentUser;
	protected final String currentUserId;

	/**
	 * Maps each supported type code to its subclass, and any other type throws
	 * UnsupportedOperationException, so callers must be ready for that. The context is replaced by
	 * the application context before construction, so every object keeps that context rather than
	 * the one passed in.
	 */
	public static final BaseNotification create(Context context, ParseNotification pn) {
		context = context.getApplicationContext();
		switch (pn.getType()) {
			case mam:
				return new PickedUpNotification(context, pn);

			case mar:
				return new MessageQuestionNotification(context, pn);


			case mcn:
				return new MissionCompleteNotification(context, pn);

			case mrm:
				return new MissionFailedNotification(context, pn);

			case rad:
				return new RecipientOptedInNotification(context, pn);

			case rdd:
				return new RecipientOptedOutNotification(context, pn);

			case rfr:
				return new RecipientReviewNotification(context, pn);

			case sft:
				return new RecipientOptInNotification(context, pn);

			default:
				throw new UnsupportedOperationException("Notification type unsupported: " + pn.getType());
		}
	}

	/**
	 * The request code is the id's hash plus one. FLAG_UPDATE_CURRENT means a second call
	 * for the same id refreshes the extras of the existing PendingIntent instead of adding a
	 * new one.
	 */
	static final PendingIntent getPendingBroadcast(Context context, String notificationId, boolean markRead) {
		return PendingIntent.getBroadcast(context,
				NotificationGroup.hashCodeOf(notificationId) + 1,
				NotificationHandlingReceiver.dismissSingleGroupIntent(notificationId, markRead),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}


	BaseNotification(Context context, ParseNotification notification) {
		this.context = context;
		this.notification = notification;

		// CurrentUser.get() is checked for null, so with nobody signed in both currentUser and
		// currentUserId end up null instead of throwing.
		this.session = CurrentUser.get();
		this.currentUser = session != null ? session.getPublicUser() : null;
		this.currentUserId = currentUser != null ? currentUser.getObjectId() : null;

	}

	public abstract void execute() throws ValidationException;

	/**
	 * Checks all three roles and passes the current user's id only for the requested role. That
	 * role must have data and be the current user, while the other two only need data. If
	 * currentUserId is null, no match is checked for any role. Failures are collected rather than
	 * thrown at once: one is rethrown as is, and two or more are wrapped in
	 * ValidationIssuesException. Example: role SENDER, with a sender whose id differs and a
	 * messenger without a first name, yields two issues and the wrapper.
	 */
	protected void verifyRoles(MessageParticipant role) throws ValidationException {
		Message m = notification.getMessage();
		NotificationType type = notification.getType();

		ArrayList<ValidationException> issues = new ArrayList<ValidationException>();
		try {
			verifyRole(MessageParticipant.MESSENGER, MessageParticipant.MESSENGER == role ? currentUserId : null);
		} catch (ValidationException e) {
			issues.add(e);
		}
		try {
			verifyRole(MessageParticipant.RECIPIENT, MessageParticipant.RECIPIENT == role ? currentUserId : null);
		} catch (ValidationException e) {
			issues.add(e);
		}
		try {
			verifyRole(MessageParticipant.SENDER, MessageParticipant.SENDER == role ? currentUserId : null);
		} catch (ValidationException e) {
			issues.add(e);
		}
		// With role NO_ONE no id is compared, so this extra check is what rejects a user who does
		// hold a role in the message.
		if (role == MessageParticipant.NO_ONE && m.getCurrentUserRole() != MessageParticipant.NO_ONE) {
			issues.add(new MessageIssueException(
					String.format("Can't  handle %s for message %s: user %s has a role in the message", type,
							m.getObjectId(), currentUser),
					type, MessageParticipant.NO_ONE));
		}

		if (issues.size() > 1) {
			throw new ValidationIssuesException(type, issues);
		}

		if (issues.size() == 1) {
			throw issues.get(0);
		}
	}

	/**
	 * Throws MessageValidationException when the role's user is missing, has an empty first name
	 * or has no profile image. When id is non-null, it also throws MessageIssueException if the
	 * user's object id differs. A null id skips that comparison.
	 */
	protected void verifyRole(MessageParticipant role, String id)
			throws MessageValidationException, MessageIssueException {
		Message m = notification.getMessage();
		NotificationType type = notification.getType();

		PublicUser r = getRoleUser(m, role);

		if (r == null || TextUtils.isEmpty(r.getFirstName()) || r.getProfileImage() == null) {
			throw new MessageValidationException(
					String.format("Can't handle %s for message %s: %s is null or without data", type, m.getObjectId(),
							role),
					notification.getType(), role);
		}

		if (id != null && !r.getObjectId().equals(id)) {
			throw new MessageIssueException(
					String.format("Can't handle %s for message %s: %s (%s) doesn't match the current user (%s)", type,
							m.getObjectId(), role, r.getObjectId(), id),
					notification.getType(), role);
		}
	}

	/**
	 * Only MESSENGER, RECIPIENT and SENDER map to a user. Any other role, such as NO_ONE, yields
	 * null, which verifyRole reports as missing data.
	 */
	private PublicUser getRoleUser(Message m, MessageParticipant role) {
		PublicUser r;
		switch (role) {
			case MESSENGER:
				r = m.getMessenger();
				break;
			case RECIPIENT:
				r = m.getRecipient();
				break;
			case SENDER:
				r = m.getSender();
				break;
			default:
				r = null;
		}
		return r;
	}


	protected Bitmap loadBitmap(int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public abstract CharSequence getTitle();

	public abstract CharSequence getText();

	public abstract CharSequence getSummary();

	public boolean isDisabled() {
		// Disabled if missions are not active
		return !MissionState.isMissionActive(context);
	}

	/**
	 * Defaults to false. The two recipient-opt types override it, and their onDismiss branches on
	 * the result.
	 */
	public boolean isActionRequired() {
		return false;
	}

	public abstract Intent createIntent(boolean inBackground);

	public abstract Notification build();

	public abstract boolean isSticky();

	public abstract void onDismiss();


}
