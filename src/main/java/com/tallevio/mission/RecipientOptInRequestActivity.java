/*
 * Asks the recipient to accept or decline a delivery request carried by a notification, and sends
 * the choice as a message status change. onCreate starts loading the notification and reloads the
 * MessageStatusController, passing this activity as the listener for both. A yes or no tap is sent
 * at once if the notification has loaded; otherwise a schedule flag queues it and onLoaded sends
 * it. onLoaded checks the notification type and the message status, and can show an error box
 * instead of the buttons. onStatusChanged and onStatusChangeFailed receive the outcome and either
 * finish with a result code or show an error, and the decision flags are saved across activity
 * recreation.
 */
package com.tallevio.mission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.parse.ParseException;
import com.tallevio.BaseActivity;
import com.tallevio.DeepLinks;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.message.Message;
import com.tallevio.message.MessageActionListener;
import com.tallevio.message.MessageFetchException;
import com.tallevio.message.MessageStatus;
import com.tallevio.message.MessageStatusController;
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.NotificationListener;
import com.tallevio.notification.NotificationLoaderController;
import com.tallevio.notification.NotificationType;
import com.tallevio.notification.ParseNotification;
import com.tallevio.tracking.TrackingSettings;
import com.tallevio.widget.ErrorMessageView;
import com.tallevio.widget.MouthWidget;

public class RecipientOptInRequestActivity extends BaseActivity implements View.OnClickListener, MessageActionListener, NotificationListener {

	private static final String LOG_TAG = "SAPPOptIn";

	private View contentBox;
	private View errorBox;
	ErrorMessageView errorView;
	private View progressView;
	private Animation slideInAnimation;
	private Animation slideOutAnimation;

	private MouthWidget animatedWidget;
	private Button noButton;
	private Button yesButton;

	/**
	 * Records which decision was last sent, so failure logging can name it and onLoaded can resend
	 * it after a re-check; optingOut is the other half of this pair.
	 */
	boolean optingIn;
	private boolean optingOut;

	String notificationId;
	private boolean fromNotification;
	/**
	 * True only while the generic error with its retry button is showing; onBackPressed then hides
	 * the error box instead of leaving the screen.
	 */
	private boolean retryable;

	/**
	 * Set when an opt-in is rejected because the message was in the wrong state and the
	 * notification is being fetched again; a second rejection while it is set clears it and shows
	 * the generic error.
	 */
	private boolean scheduleInvalidStatusCheck;
	/**
	 * A tap that arrived before the notification loaded; onLoaded sends it once a notification
	 * with a valid status is present.
	 */
	boolean scheduleOptIn;
	boolean scheduleOptOut;

	/**
	 * Null until onLoaded runs; optIn and optOut check it to choose between queueing and sending.
	 */
	ParseNotification notification;
	NotificationLoaderController optInLoader;
	private MessageStatusController deliveryAuthorizer;

	/**
	 * Request code handed to MessageStatusController.create for the status change it performs.
	 */
	private final static int REQUEST_CODE_DELIVERY_AUTHORIZER = 8808;

	/**
	 * The notificationId and fromNotification extras set here are read back in onCreate; the
	 * scheduleOptIn and scheduleOptOut extras are not set, so they default to false on a launch
	 * from this intent.
	 */
	public static Intent createIntent(Context context, ParseNotification notification, boolean fromNotification) {
		Intent intent = new Intent(context, RecipientOptInRequestActivity.class);
		intent.setData(DeepLinks.notificationUriFor(notification));
		intent.putExtra("notificationId", notification.getObjectId());
		intent.putExtra("fromNotification", fromNotification);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Initialize the layout 
		setContentView(R.layout.activity_recipient_opt_in);
		
		
		bindViews();
		setupAnimations();
		setupBackNavigation();
		
		// Use either the saved state or any data sent from an intent
	
		
		if (savedInstanceState == null) {
			// On a first launch the queued decision can only come from intent extras, and the
			// optingIn, optingOut and re-check flags stay false.
			scheduleOptIn = getIntent().getBooleanExtra("scheduleOptIn", false);
			scheduleOptOut = getIntent().getBooleanExtra("scheduleOptOut", false);
		} else {
			// After recreation all five flags are restored, so a decision that was queued or in
			// flight is picked up again when the notification reloads.
			scheduleOptIn = savedInstanceState.getBoolean("scheduleOptIn");
			scheduleOptOut = savedInstanceState.getBoolean("scheduleOptOut");
			optingIn = savedInstanceState.getBoolean("optingIn");
			optingOut = savedInstanceState.getBoolean("optingOut");
			scheduleInvalidStatusCheck = savedInstanceState.getBoolean("scheduleInvalidStatusCheck");
		}
		
		// These two values always come from the intent, which Android keeps across recreation, so
		// they are not saved in the Bundle.
		fromNotification = getIntent().getBooleanExtra("fromNotification", false);

		notificationId = getIntent().getStringExtra("notificationId");
		
		optInLoader = NotificationLoaderController.create(this, this);
		// The notification is loaded on every create, including after rotation; the result arrives
		// in onLoaded or onError.
		optInLoader.load(notificationId);
		
		deliveryAuthorizer = MessageStatusController.create(this, this, REQUEST_CODE_DELIVERY_AUTHORIZER);
		deliveryAuthorizer.reload();
		
		// Check if we already have a notification
		// Show the 'loading' spinner if there is any authorization pending.  
		if (this.hasPendingAuthorization() || (this.isNotificationLoading() && (scheduleOptIn || scheduleOptOut))) {
			showProgress();
		}
	}
 
	private void bindViews() {
		contentBox = findViewById(R.id.boxContent);
		errorBox = findViewById(R.id.boxError);
		progressView = findViewById(R.id.progress);
		errorView = (ErrorMessageView) findViewById(R.id.errorView);
		errorBox.setVisibility(View.GONE);
		animatedWidget = (MouthWidget) findViewById(R.id.animatedWidget);
		
		TextView staticText = (TextView)findViewById(R.id.txtStaticPart1);
		yesButton = (Button)findViewById(R.id.btnYes);
		noButton = (Button)findViewById(R.id.btnNo);
		FontLoader.applyFont(staticText, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(yesButton, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(noButton, FontFace.POPPED, Typeface.NORMAL);
		
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		
		animatedWidget.onGestureEnd();
	}
	
	private void setupAnimations() { 
		slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);

		// Only the slide-in animation gets a listener; the slide-out used by hideErrorBox has
		// none.
		slideInAnimation.setAnimationListener(new RecipientOptInAnimationListener(this));
	
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("optingIn", optingIn);
		outState.putBoolean("optingOut", optingOut);
		outState.putBoolean("scheduleOptIn", scheduleOptIn);
		outState.putBoolean("scheduleOptOut", scheduleOptOut);
		outState.putBoolean("scheduleInvalidStatusCheck", scheduleInvalidStatusCheck);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// When another activity started this one for a result, finishing returns to it;
			// otherwise the parent stack is rebuilt first so Up does not leave the app.
			if (getCallingActivity() != null) {
				finish();
			} else {
				// Without a calling activity, the NotificationActionsActivity intent goes through
				// TaskStackBuilder before this screen finishes.
				TaskStackBuilder.create(this).addNextIntentWithParentStack(NotificationActionsActivity.createIntent(this)).startActivities();
				finish();
			}
			handled = true;
			break;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// If a status change is pending, cancel it
		if (deliveryAuthorizer.hasPendingChange()) {
			deliveryAuthorizer.destroy();
			showContent();
		} else if (errorBox.getVisibility() == View.VISIBLE && retryable) {
			hideErrorBox();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Tracks all button taps in this view.
	 */
	@Override
	public void onClick(View v) {
		// Buttons are matched by identity, so only the two bound in bindViews trigger a decision.
		if (v == yesButton) {
			optIn();
		} else if (v == noButton) {
			optOut();
		} 
	}

	private void showContent() {
		contentBox.setVisibility(View.VISIBLE);
		progressView.setVisibility(View.GONE);
	}

	final void showProgress() {
		contentBox.setVisibility(View.GONE);
		progressView.setVisibility(View.VISIBLE);
	}

	private boolean isNotificationLoading() {
		return optInLoader.isLoading();
	}

	private boolean hasPendingAuthorization() {
		return deliveryAuthorizer.hasPendingChange();
	}

	private void optIn() {
		// With no notification yet, the decision is queued and sent from onLoaded. A
		// forced reload is only requested when no load is pending.
		if (notification == null) {
			scheduleOptIn = true;
			showProgress();
			if (!isNotificationLoading()) {
				optInLoader.load(notificationId, true);
			}
		} else {
			confirmOptIn();
		} 
	}

	/**
	 * Mirrors optIn, queueing the refusal in scheduleOptOut instead.
	 */
	private void optOut() {
		if (notification == null) {
			scheduleOptOut = true;
			showProgress();
			if (!isNotificationLoading()) {
				optInLoader.load(notificationId, true);
			}
		} else {
			confirmOptOut();
		}
	}

	/**
	 * Clearing both schedule flags stops onLoaded from sending the same decision a second time,
	 * and optingIn tells onStatusChangeFailed which decision failed. Accepting asks for the
	 * delivering status.
	 */
	final void confirmOptIn() {
		optingIn = true;
		optingOut = false;
		scheduleOptIn = false;
		scheduleOptOut = false;

		Message message = notification.getMessage();

		showProgress();
		deliveryAuthorizer.update(message,  MessageStatus.delivering);
		
	}

	/**
	 * Declining asks for the floating status; the flags are set the opposite way from
	 * confirmOptIn.
	 */
	final void confirmOptOut() {
		optingIn = false;
		optingOut = true;
		scheduleOptIn = false;
		scheduleOptOut = false;

		Message message = notification.getMessage();

		showProgress();
		deliveryAuthorizer.update(message, MessageStatus.floating);
	}
	
	// NotificationListener
	
	@Override
	public void onLoaded(ParseNotification notification, boolean fresh) {
		// Only a notification of type sft is valid here; any other type throws, so this screen
		// cannot act on it.
		if (NotificationType.sft!=notification.getType()) {
			throw new IllegalArgumentException("Expected Request for opt-in (sft), received: " + notification.getType());
		}

		this.notification = notification;

		Message message = notification.getMessage();

		// A notification without a message cannot be answered, so it is marked read, removed from
		// the group and shown as expired.
		if (message == null) {
			notification.markAsRead(this);
			NotificationGroup.getInstance(this).remove(notification.getObjectId(), false);
			showExpiredError();
		} else if (MessageStatus.deliveryAuthorization != message.getStatus()) {
			// The message has left deliveryAuthorization. For example, status delivering with an
			// unread notification sets alreadyChanged, so the read is recorded and the
			// already-replied error shows. An unread notification in another status shows expired
			// if its status expired, or opens the cancelled-mission screen.
			setResult(22213);
			NotificationGroup.getInstance(this).remove(notification.getObjectId(), false);
			
			boolean alreadyChanged = false;
			switch (message.getStatus()) {
				case waitingForReview:
				case delivering:
				case archived:
					alreadyChanged = true;
					break;
				default:
					break;
			}
			if (! notification.isRead() && ! alreadyChanged ) {
				notification.markAsRead(this);
				
				if (message.isStatusExpired()) {
					showExpiredError();
				} else {
					TaskStackBuilder.create(this).addNextIntentWithParentStack(RecipientScreenMissionCancelledActivity.createIntent(this)).startActivities();
					setResult(22213);
					finish();
				}
			} else if (! notification.isRead() ) {
				notification.markAsRead(this);
				showAlreadyRepliedError();
			} else if (alreadyChanged) {
				showAlreadyRepliedError();
			} else if (message.isStatusExpired()) {
				showExpiredError();
			} else {
				showAlreadyRepliedError();
			}
		} else if (message.isStatusExpired() || message.getMessenger()==null) {
			notification.markAsRead(this);
			NotificationGroup.getInstance(this).remove(notification.getObjectId(), false);
			setResult(22212);
			showExpiredError();
		} else {

			// A re-fetch after an invalid-state rejection resends the last decision. Because
			// confirmOptIn and confirmOptOut clear the schedule flags, the block below does not
			// send a second time.
			if (! hasPendingAuthorization() && scheduleInvalidStatusCheck) {
				Log.w(LOG_TAG, "All checks passed again after receiving an invalid status check from the last " +
						"opt-in. Result is " + (fresh ? "FRESH" : "STALE"));
				if (optingIn) {
					showProgress();
					confirmOptIn();
				} else if (optingOut) {
					showProgress();
					confirmOptOut();
				} else {
					scheduleInvalidStatusCheck = false;
				}
			}

			// Opt-in is checked first, so if both flags are set only the acceptance is sent.
			if (! hasPendingAuthorization() && scheduleOptIn) {
				showProgress();
				confirmOptIn();
			} else if (! hasPendingAuthorization() && scheduleOptOut) {
				showProgress();
				confirmOptOut();
			}

		}
	}
	
	@Override
	public void onError(ParseException e) {
		Log.e("SAPPReviewMessenger", String.format("Failed to load notification %s", notificationId), e);
		// A failed load only shows an error when a decision was waiting for it; otherwise the
		// buttons stay usable.
		showContent();
		if (scheduleOptIn || scheduleOptOut) {
			showRetryError(e);
		}
	}

	// MessageActionListener
	
	@Override
	public void onStatusChanged(Message m, MessageStatus originalStatus, MessageStatus currentStatus) {
		// Reached on success and from onStatusChangeFailed. The result is 22218 when the new
		// status is delivering and 22219 otherwise, so a decline, which asks for floating,
		// finishes with 22219.
		notification.markAsRead(this);
		NotificationGroup.getInstance(this).remove(notification.getObjectId(), false);

		if (getCallingActivity()==null) {
			TaskStackBuilder.create(this).addNextIntentWithParentStack(NotificationActionsActivity.createIntent(this)).startActivities();
		}
		if (currentStatus == MessageStatus.delivering) {
			// The recipient's position is what the messenger's map follows during the delivery.
			TrackingSettings.getInstance(this).startFineTracking(m.getObjectId());
		}
		setResult( 
				currentStatus==MessageStatus.delivering ? 22218 : 22219); 
		finish();
	}

	@Override
	public void onStatusChangeFailed(ParseException pe, Exception e, MessageStatus originalStatus, MessageStatus attemptedStatus) {
		// A MessageFetchException carries the actual statuses and is reported as a completed change,
		// not a failure.
		if (e instanceof MessageFetchException) {
			MessageFetchException re = (MessageFetchException) e;
			onStatusChanged(notification.getMessage(), re.getInitialStatus(), re.getUpdatedStatus());
		} else {
			showContent();
			// When both exceptions are null the message is logged without a throwable; otherwise
			// the ParseException is preferred over the generic one.
			if (pe==null && e==null) {
				Log.e(LOG_TAG, String.format("Failed to OPT %s for message %s, notification %s", optingIn ? "IN" : "OUT", notification.getMessage().getObjectId(), notification.getObjectId()));
			} else {
				Log.e(LOG_TAG, String.format("Failed to OPT %s for message %s, notification %s", optingIn ? "IN" : "OUT", notification.getMessage().getObjectId(), notification.getObjectId()), pe!=null ? pe : e);
			}

			// Server script errors are matched by their message text, ignoring case; an expired
			// request or an invalid message state closes the request with result 22212.
			if (pe != null && pe.getCode() == ParseException.SCRIPT_ERROR &&
					("authorization request expired".equalsIgnoreCase(pe.getMessage()) || 
					"invalid message state".equalsIgnoreCase(pe.getMessage()))) {

				notification.markAsRead(this);
				NotificationGroup.getInstance(this).remove(notification.getObjectId(), false);
				setResult(22212);
				showExpiredError();
				
			} else if (pe != null && pe.getCode() == ParseException.SCRIPT_ERROR
					&& "only messages in deliveryAuthorization state can be authorized".equalsIgnoreCase(pe.getMessage())) {

				// Only the first invalid-state rejection triggers this handling; the flag makes
				// sure the next one falls through to the generic error.
				if (! scheduleInvalidStatusCheck) {

					// Opting in re-fetches the notification and retries through
					// onLoaded. Opting out is reported as done with the attempted
					// status.
					if (optingIn) {
						Log.w(LOG_TAG, "Invalid status detected opting-in, trying to re-fetch the notification");
						scheduleInvalidStatusCheck = true;
						showProgress();
						optInLoader.load(notificationId, true);
					} else {
						Log.w(LOG_TAG, "Invalid status detected opting-out, fake success");
						onStatusChanged(notification.getMessage(), originalStatus, attemptedStatus);
					}

				} else {
					// The check is scheduled, but there was a second invalid status
					Log.w(LOG_TAG, "Invalid status two times in a row, leave the generic error message");
					// Clearing the flag lets a later tap on retry start a fresh cycle that may
					// re-fetch once more.
					scheduleInvalidStatusCheck = false;
					showGenericError(pe, e);
				}
				
			} else {
				showGenericError(pe, e);
			}
			
		}
	}

	/**
	 * The expired error offers only a close button, and back leaves the screen because retryable
	 * is false.
	 */
	private void showExpiredError() {
		errorView.setMouthType(1);
		errorView.setTooltipText(getText(R.string.ohNo));
		errorView.setErrorMessage(getText(R.string.noticeTimeExpiredToOptIn));
		errorView.setButtonText(getText(R.string.close));
		errorView.setOnButtonClickListener(new RecipientOptInCloseListener(this));
		showErrorBox();
		
		retryable = false;
	}
	
	/**
	 * The already-replied error uses a dismiss listener rather than the close listener of the
	 * expired error.
	 */
	private void showAlreadyRepliedError() {
		errorView.setMouthType(3);
		errorView.setTooltipText(getText(R.string.hey));
		errorView.setErrorMessage(getText(R.string.noticeAlreadyRepliedOptIn));
		errorView.setButtonText(getText(R.string.close));
		errorView.setOnButtonClickListener(new RecipientOptInDismissListener(this));
		showErrorBox();
		
		retryable = false;
	}
	
	/**
	 * A load failure uses the same retryable error, with no generic exception passed.
	 */
	private void showRetryError(ParseException exception) {
		showGenericError(exception, null);
	}

	/**
	 * The retry button is wired to RecipientOptInRetryListener, and retryable lets back hide this
	 * box instead of closing the screen.
	 */
	private void showGenericError(ParseException exception, Exception error) {
		errorView.setMouthType(1);
		errorView.setTooltipText(getText(R.string.ohNo));
		errorView.setErrorMessage(getText(R.string.errorOptInDecisionGeneric));
		errorView.setButtonText(getText(R.string.retry));
		errorView.setOnButtonClickListener(new RecipientOptInRetryListener(this));
		showErrorBox();
		
		retryable = true;
	}

	private void showErrorBox() { 
		errorBox.setVisibility(View.VISIBLE);
		// A non-null window token means the error view is attached, so the slide-in can run;
		// before attachment onGestureEnd is called directly and no animation plays.
		boolean added = errorView.getWindowToken()!=null;
		if (added) {
			errorBox.clearAnimation();
			errorBox.startAnimation(slideInAnimation);
		} else {
			errorView.onGestureEnd();
		}
	}

	/**
	 * The box is set to GONE before the slide-out starts, and clearAnimation stops any slide-in
	 * still running.
	 */
	final void hideErrorBox() {
		errorBox.setVisibility(View.GONE);
		errorBox.clearAnimation();
		errorBox.startAnimation(slideOutAnimation);
	}

}
