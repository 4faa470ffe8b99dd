/*
 * Runs the recipient's review of a delivered message: the recipient confirms delivery on one
 * screen and can then rate the messenger on a second. createIntent packs provisional names and
 * ratings into extras, which onCreate shows at once while NotificationLoaderController fetches the
 * notification; onLoaded then either fills in the real data or shows an already-reviewed error for
 * stale notifications. The No button calls sendReview without a rating, which sets the message to
 * floating; Done on the rate screen sends the rating with the archived status through
 * MessageStatusController. A successful status change marks the notification read, sets a result
 * code and finishes, while failures show the sliding error box. The fields screen and
 * notification, plus isBusy (pending status change or running load), together drive which screen
 * is shown, the progress overlay and the Done item.
 */
package com.tallevio.mission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RatingBar;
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
import com.tallevio.user.PublicUser;
import com.tallevio.widget.ErrorMessageView;
import com.tallevio.widget.MouthWidget;
import com.tallevio.widget.SelfieImageView;
import com.tallevio.widget.SomebodyEditText;

public class RecipientReviewMessengerActivity extends BaseActivity implements View.OnClickListener, MessageActionListener, NotificationListener {
	private static final String TAG = "SAPPReviewMessenger";
	public static final String EXTRA_FROM_NOTIFICATION = "fromNotification";
	public static final String EXTRA_NOTIFICATION_ID = "notificationId";
	public static final String EXTRA_MESSENGER_NAME = "messengerName";
	public static final String EXTRA_MESSENGER_SELFIE_URL = "messengerSelfieUrl";
	public static final String EXTRA_MESSENGER_AVERAGE_RATING = "messengerAverageRating";
	public static final String EXTRA_MESSENGER_RATING_COUNT = "messengerRatingCount";
	public static final String EXTRA_SENDER_NAME = "senderName";
	/**
	 * Bundle key for the current screen's enum name, written by onSaveInstanceState and parsed
	 * back in onCreate.
	 */
	private static final String SAVED_CURRENT_SCREEN = "screen";
	
	/**
	 * The extras let onCreate fill in names and ratings before the notification loads, and
	 * onLoaded overwrites them later. Messenger extras are added only when the
	 * notification has a messenger, so onCreate must cope with each one being absent.
	 */
	public static Intent createIntent(Context context, ParseNotification notification, boolean fromNotification) {
		Intent i = new Intent(context, RecipientReviewMessengerActivity.class);
		i.setData(DeepLinks.notificationUriFor(notification));
		i.putExtra(EXTRA_NOTIFICATION_ID, notification.getObjectId());
		i.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
		// onLoaded also uses getSenderName for senderView, so this text stays the
		// same once loading completes.
		i.putExtra(EXTRA_SENDER_NAME, notification.getSenderName());
		// Without a messenger, none of the four messenger extras are added.
		PublicUser messenger = notification.getMessenger();
		if (messenger != null) {
			i.putExtra(EXTRA_MESSENGER_NAME, messenger.getFirstName());
			i.putExtra(EXTRA_MESSENGER_SELFIE_URL, messenger.getProfileImage().getUrl());
			i.putExtra(EXTRA_MESSENGER_AVERAGE_RATING, messenger.getAverageRating());
			i.putExtra(EXTRA_MESSENGER_RATING_COUNT, messenger.getRatingCount());
		}
		return i;
	}

	/**
	 * Created in onCreate; its isLoading state is half of isBusy.
	 */
	NotificationLoaderController notificationLoader;
	
	private TextView staticPart1View;
	private TextView senderView;
	private TextView staticPart2View;
	private Button yesButton;
	private Button noButton;
	/**
	 * Shown whenever isBusy is true, via updateProgressOverlay.
	 */
	private View progressOverlay;
	/**
	 * Container for errorView; bindViews hides it, and its visibility decides what Back does in
	 * onBackPressed.
	 */
	private View errorBox;
	ErrorMessageView errorView;
	
	private View deliverConfirmScreen;
	/**
	 * Its gesture is played directly when the delivery screen appears without animation.
	 */
	MouthWidget mouthWidget;
	private TextView rememberMessengerView;
	
	private View rateScreen;
	private TextView headerView;
	private SelfieImageView selfieImage;
	private TextView selfieBalloonView;
	private SomebodyEditText messengerRateInput;
	private RatingBar ratingBar;
	private RatingBar averageRatingBar;
	private TextView averageRatingView;
	/**
	 * The forward and backward slide pairs swap the two screens in showScreen; the bottom pair
	 * moves the error box in and out.
	 */
	private Animation slideInLeft;
	private Animation slideOutRight;
	private Animation slideInRight;
	private Animation slideOutLeft;
	private Animation slideInBottom;
	private Animation slideOutBottom;
	
	/**
	 * Null until onCreateOptionsMenu runs, so updateDoneMenu does nothing before then.
	 */
	private MenuItem doneItem;
	
	String notificationId;
	/**
	 * Null until onLoaded; sendReview checks for null, so Yes, No and Done do nothing before
	 * loading completes.
	 */
	private ParseNotification notification;
	private boolean fromNotification;
	/**
	 * Null until the first showScreen call in onCreate; showScreen returns early when asked for
	 * the screen already shown.
	 */
	ReviewScreen screen;
	
	private MessageStatusController messageController;
	private boolean rateRequested;
	/**
	 * True only after showReviewError, so Back then just dismisses the error box instead of
	 * leaving.
	 */
	private boolean reviewFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recipient_review_messenger);
		
		// bindViews binds the view fields and setupAnimations loads the animations. Both must run
		// before the extras are applied and before showScreen, which uses those fields.
		bindViews();
		setupAnimations();
		setupBackNavigation();

		fromNotification = getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
		notificationId = getIntent().getStringExtra(EXTRA_NOTIFICATION_ID);
		
		String senderName = getIntent().getStringExtra(EXTRA_SENDER_NAME);
		if (senderName != null) {
			senderView.setText(senderName);
		}

		String messengerName = getIntent().getStringExtra(EXTRA_MESSENGER_NAME);
		if (messengerName != null) {
			rememberMessengerView.setText(messengerName);
			messengerRateInput.setText(messengerName);
		}
		
		// -1 means the messenger has no average rating, the same sentinel onLoaded
		// checks. The average is stored as a fraction of the full scale, so 0.8 * 5 shows 4 stars.
		// That matches sendReview dividing by getNumStars.
		float averageRating = getIntent().getFloatExtra(EXTRA_MESSENGER_AVERAGE_RATING, -1);
		if (averageRating != -1) {
			// If the count extra is missing, 1 is used, giving the singular plural form.
			int ratingCount = getIntent().getIntExtra(EXTRA_MESSENGER_RATING_COUNT, 1);
			averageRatingBar.setRating(averageRating * 5);
			averageRatingView.setText(getResources().getQuantityString(R.plurals.formatAverageRating_number, ratingCount, ratingCount));
			averageRatingBar.setEnabled(true);
		} else {
			averageRatingBar.setEnabled(false);
		}

		// Is null when the notification had no messenger, since createIntent then adds no selfie
		// extra.
		String messengerSelfieUrl = getIntent().getStringExtra(EXTRA_MESSENGER_SELFIE_URL);
		int size = getResources().getDimensionPixelSize(R.dimen.sizeUserSelfie);
		selfieImage.setImageUrl(messengerSelfieUrl, size);
		
		ReviewScreen visibleScreen = null;
		if (savedInstanceState != null) {
			// An unrecognised saved name is logged and the delivery screen is used instead.
			try {
				visibleScreen = ReviewScreen.valueOf(savedInstanceState.getString(SAVED_CURRENT_SCREEN));
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "Failed to parse current screen: " + savedInstanceState.getString(SAVED_CURRENT_SCREEN));
			}
		}
		
		// screen is still null here, so showScreen never returns early. The views are not yet
		// attached to a window, so there is no animation, and the delivery screen plays the mouth
		// gesture directly.
		showScreen(visibleScreen == null ? ReviewScreen.DELIVERY_CONFIRMATION : visibleScreen, false);

		// The loader and status controller are created only after the views are bound, because
		// their callbacks write into those views.
		notificationLoader = NotificationLoaderController.create(this, this);
		notificationLoader.load(notificationId);
		messageController = MessageStatusController.create(this, this, 8808);
		messageController.reload();
	}

	private void bindViews() {
		errorBox = findViewById(R.id.boxErrorViewGeneric);
		progressOverlay = findViewById(R.id.progressOverlay);
		errorView = (ErrorMessageView) findViewById(R.id.errorViewGeneric);
		// The error box starts hidden and appears only through showErrorBox.
		errorBox.setVisibility(View.GONE);

		deliverConfirmScreen = findViewById(R.id.screenDeliverConfirm);
		mouthWidget = (MouthWidget) findViewById(R.id.animatedWidget);
		rememberMessengerView = (TextView) findViewById(R.id.txtRememberMessenger);
		staticPart1View = (TextView) findViewById(R.id.txtStaticPart1);
		senderView = (TextView) findViewById(R.id.txtSender);
		staticPart2View = (TextView) findViewById(R.id.txtStaticPart2);
		yesButton = (Button) findViewById(R.id.btnYes);
		noButton = (Button) findViewById(R.id.btnNo);
		FontLoader.applyFont(rememberMessengerView, FontFace.VAUD, Typeface.NORMAL);
		FontLoader.applyFont(staticPart1View, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(senderView, FontFace.VAUD, Typeface.NORMAL);
		FontLoader.applyFont(staticPart2View, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(yesButton, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(noButton, FontFace.POPPED, Typeface.NORMAL);
		// Both buttons route to onClick, which tells them apart by identity.
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);

		rateScreen = findViewById(R.id.screenRate);
		headerView = (TextView) findViewById(R.id.txtHeader);
		selfieImage = (SelfieImageView) findViewById(R.id.imgSelfie);
		selfieBalloonView = (TextView) findViewById(R.id.txtSelfieBaloon);
		messengerRateInput = (SomebodyEditText) findViewById(R.id.txtRateMessenger);
		ratingBar = (RatingBar) findViewById(R.id.rating);
		averageRatingView = (TextView) findViewById(R.id.txtAverageRating);
		averageRatingBar = (RatingBar) findViewById(R.id.ratingAverage);
		FontLoader.applyFont(headerView, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(selfieBalloonView, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(averageRatingView, FontFace.POPPED, Typeface.NORMAL);
	}

	private void setupAnimations() {
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
		// This animation runs only when moving forward from delivery confirmation to the rate
		// screen.
		slideInRight.setAnimationListener(new RecipientReviewDeliveryAnimationListener(this));
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);

		slideInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
		slideOutBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
		// slideInBottom is started by showErrorBox when the error view is attached.
		slideInBottom.setAnimationListener(new RecipientReviewErrorAnimationListener(this));

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_review_messenger, menu);
		showWideDividers();
        // Kept so later state changes can update the item without waiting for the menu to be
        // rebuilt.
        doneItem = menu.findItem(R.id.action_done);
		// Passing true colorizes the item the first time even if its enabled state already
		// matches.
		updateDoneMenu(true);
		return true;
	}
	
	/**
	 * Make the Done menu item visible only when the current screen is the
	 * rate screen, and enabled only when there is no ongoing load or submit action.
	 * @param colorize whether to colorize the item even if its enabled state is unchanged
	 */
	private void updateDoneMenu(boolean colorize) {
		if (doneItem != null) {
			boolean visible = RecipientReviewMessengerActivity.this.screen == ReviewScreen.RATE_MESSENGER;

			doneItem.setVisible(visible);

			boolean enabled = !isBusy();
			// Recolours only on a change unless forced; for example, when a load finishes, isBusy
			// turns false, enabled flips to true and the item is re-enabled and recoloured.
			if (doneItem.isEnabled() != enabled || colorize) {
				doneItem.setEnabled(enabled);
				colorizeMenuItem(doneItem);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				// When started for a result, finishing returns to the caller; otherwise the back
				// stack is rebuilt with the notification list as parent.
				if (getCallingActivity() != null) {
					finish();
				} else {
					Intent upIntent = NotificationActionsActivity.createIntent(this);
					TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
					finish();
				}
				return true;
	
			case R.id.action_done:
				submitRating();
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved when no screen has been shown, and onCreate then falls back to delivery
		// confirmation.
		if (screen != null) {
			outState.putString(SAVED_CURRENT_SCREEN, screen.name());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Busy state can change while paused, so the overlay and Done item are recomputed on each
		// resume.
		updateProgressOverlay();
	}
	
	@Override
	public void onBackPressed() {
		// When an operation is pending, cancel it instead of leaving this view.
		if (messageController.hasPendingChange()) {
			messageController.destroy();
			progressOverlay.setVisibility(View.GONE);
		} else if (errorBox.getVisibility() == View.VISIBLE && reviewFailed) {
			// If a review failed, but not for the status change, only
			// dismiss the error box.
			hideErrorBox();
		} else if (errorBox.getVisibility() == View.VISIBLE) {
			// Pass to super.onBackPressed()
			super.onBackPressed();
		} else if (screen == null) {
			super.onBackPressed();
		} else {
			switch (screen) {
			case RATE_MESSENGER:
				// From the rate screen Back returns to delivery confirmation with the backward
				// slide instead of leaving.
				showScreen(ReviewScreen.DELIVERY_CONFIRMATION, true);
				break;
			default:
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == yesButton) {
			showRateScreen();
		} else if (view == noButton) {
			submitWithoutRating();
		}
	}

	private void showScreen(ReviewScreen screen, boolean backwards) {
		// Prevents restarting the slide animations when the same screen is requested again.
		if (this.screen == screen) {
			return;
		}
		
		// A view without a window token is not attached yet, as during onCreate, so screens are
		// switched without animation.
		boolean animate = errorBox.getWindowToken() != null;
		View newScreenView = null, oldScreenView = null;

		switch (screen) {
		case RATE_MESSENGER:
			setTitle(R.string.titleActivityRecipientReviewMessengerRate);
			deliverConfirmScreen.setVisibility(View.GONE);
			rateScreen.setVisibility(View.VISIBLE);
			newScreenView = rateScreen;
			// Forward to rating slides the delivery screen out; a backward switch to rating has no
			// old view and is not animated.
			oldScreenView = backwards ? null : deliverConfirmScreen;
			break;
		
		case DELIVERY_CONFIRMATION:
			setTitle(R.string.titleActivityRecipientReviewMessenger);
			deliverConfirmScreen.setVisibility(View.VISIBLE);
			rateScreen.setVisibility(View.GONE);
			newScreenView = deliverConfirmScreen;
			// Only a backward switch from rating animates; the initial switch has no old view.
			oldScreenView = backwards ? rateScreen : null;
			if (!animate){
				mouthWidget.onGestureStart();
                mouthWidget.onGestureEnd();
			}
			break;
		}

		// Must be assigned before updateDoneMenu, which reads this.screen to decide Done
		// visibility.
		this.screen = screen;
		updateDoneMenu(false);
		if (animate && oldScreenView != null && newScreenView != null) {
			oldScreenView.clearAnimation();
			newScreenView.clearAnimation();
			oldScreenView.startAnimation(backwards ? slideOutRight : slideOutLeft);
            newScreenView.startAnimation(backwards ? slideInLeft : slideInRight);
		}
	}
	
	private boolean isBusy() {
		return messageController.hasPendingChange() || notificationLoader.isLoading();
	}

	private void updateProgressOverlay() {
		// Also refreshes the Done item, whose enabled state depends on the same isBusy check.
		progressOverlay.setVisibility(isBusy() ? View.VISIBLE : View.GONE);
		updateDoneMenu(false);
	}

	private void showRateScreen() {
		rateRequested = true;
		showScreen(ReviewScreen.RATE_MESSENGER, false);
	}

	private void submitRating() {
		sendReview(true, ratingBar.getRating());
	}

	private void submitWithoutRating() {
		sendReview(false, 0);
	}

	/**
	 * Sends nothing when the notification has not loaded, or has no message or messenger.
	 */
	private void sendReview(boolean saveRating, float rating) {
		Message message = notification != null ? notification.getMessage() : null;
		PublicUser messenger = notification != null ? notification.getMessenger() : null;
		if (message == null || messenger == null) {
			return;
		}
		
		// The star count is turned into a fraction of the scale: 4 of 5 stars gives 0.8. No
		// rating, or a rating of 0, gives -1.
		rating = saveRating && rating > 0 ? rating / ratingBar.getNumStars() : -1;
		
		// A rating archives the message with the rating in a bundle; No sets it to floating with
		// no bundle.
		if (saveRating) {
			Bundle bundle = new Bundle();
			bundle.putFloat("rating", rating);
			messageController.updateWithBundle(message, MessageStatus.archived, bundle);
		} else {
			messageController.update(message, MessageStatus.floating);
		}
		
		// Recomputes the overlay and Done item after starting the status change.
		updateProgressOverlay();
	}

	@Override
	public void onLoaded(ParseNotification notification, boolean fromNetwork) {
		this.notification = notification;

		// Only request-for-review notifications are accepted; any other type throws.
		if (NotificationType.rfr != notification.getType()) {
			throw new IllegalArgumentException("Expected Request for review notification, received: " + notification.getType());
		}
		Message message = notification.getMessage();
		// Each stale case below marks the notification read, drops it from NotificationGroup, sets
		// its own result code and shows the already-reviewed error without filling the views.
		if (message == null) {
			// The notification has no message
			this.notification.markAsRead(this);
			NotificationGroup.getInstance(this).remove(this.notification.getObjectId(), false);
			setResult(9151);
			showAlreadyReviewedError();
		} else if (MessageStatus.waitingForReview != message.getStatus()) {
			// The message is no longer waiting for a review
			this.notification.markAsRead(this);
			NotificationGroup.getInstance(this).remove(this.notification.getObjectId(), false);
			showAlreadyReviewedError();
			setResult(9152);
		} else if (message.getMessenger() == null) {
			// This message does not have an associated Messenger
			this.notification.markAsRead(this);
			NotificationGroup.getInstance(this).remove(this.notification.getObjectId(), false);
			showAlreadyReviewedError();
			setResult(9153);
		} else {
			String senderName = notification.getSenderName();
			// Falls back to the generic name when the notification has no sender.
			if (senderName == null) {
				senderName = getString(R.string.somebody);
			}
			PublicUser messenger = message.getMessenger();
			
			senderView.setText(senderName);
			rememberMessengerView.setText(messenger.getFirstName());
			messengerRateInput.setText(messenger.getFirstName());
			
			float averageRating = messenger.getAverageRating();
			// -1 means no ratings yet; the else branch resets the text to the zero-count plural
			// and disables the bar.
			if (averageRating != -1) {
				averageRatingView.setText(getResources().getQuantityString(R.plurals.formatAverageRating_number, messenger.getRatingCount(), messenger.getRatingCount()));
				averageRatingBar.setRating(averageRating * 5);
				averageRatingBar.setEnabled(true);
				
			} else {
				averageRatingView.setText(getResources().getQuantityString(R.plurals.formatAverageRating_number, 0, 0));
				averageRatingBar.setRating(0);
				averageRatingBar.setEnabled(false);
			}

			int size = getResources().getDimensionPixelSize(R.dimen.sizeUserSelfie);
			selfieImage.setImageUrl(messenger.getProfileImage().getUrl(), size);
			// The overlay is refreshed here, once the loaded data is shown.
			updateProgressOverlay();
		}
	}
	
	@Override
	public void onError(ParseException e) {
		Log.e(TAG, String.format("Failed to load notification %s", notificationId), e);
		// Shows the error box with a Retry button.
		showLoadError(e);
	}

	@Override
	public void onStatusChanged(Message message, MessageStatus initialStatus, MessageStatus updatedStatus) {
		notification.markAsRead(this);
		NotificationGroup.getInstance(this).remove(notification.getObjectId(), false);
		// Archived (rating sent) and other statuses (No pressed, floating) report different result
		// codes before finishing.
		setResult(updatedStatus == MessageStatus.archived ? 9160 : 9161);
		finish();
	}

	@Override
	public void onStatusChangeFailed(ParseException parseException, Exception exception, MessageStatus initialStatus, MessageStatus updatedStatus) {
		// A MessageFetchException is handled as a save, using the statuses it carries.
		if (exception instanceof MessageFetchException) {
			MessageFetchException ex = (MessageFetchException) exception;
			// Passes the statuses carried by the exception on to onStatusChanged, which then
			// finishes the activity.
			onStatusChanged(notification.getMessage(), ex.getInitialStatus(), ex.getUpdatedStatus());
		} else {
			// Logs with a throwable only when one of the two exceptions is present.
			if (parseException == null && exception == null) {
				Log.e(TAG, String.format("Failed to review messenger for message %s, notification %s", notification.getMessage().getObjectId(), notification.getObjectId()));
			} else {
				Log.e(TAG, String.format("Failed to review messenger for message %s, notification %s", notification.getMessage().getObjectId(), notification.getObjectId()),
						parseException != null ? parseException : exception);
			}
			// Refreshes the overlay and Done item after the failed change.
			updateProgressOverlay();
			// This pairs Parse's cloud code error code with this exact message. It is treated like
			// the stale cases in onLoaded, not as a retryable failure.
			if (parseException != null && parseException.getCode() == ParseException.SCRIPT_ERROR && "invalid message status".equalsIgnoreCase(parseException.getMessage())) {
				notification.markAsRead(this);
				NotificationGroup.getInstance(this).remove(notification.getObjectId(), false);
				showAlreadyReviewedError();
			} else {
				// Any other failure shows an OK box and sets reviewFailed, so Back just dismisses
				// it.
				showReviewError(parseException, exception);
			}
		}
	}
	
	private void showAlreadyReviewedError() {
		errorView.setMouthType(3);
		errorView.setTooltipText(getText(R.string.hey));
		errorView.setErrorMessage(getText(R.string.noticeAlreadyReviewedMessenger));
		errorView.setButtonText(getText(R.string.close));
		errorView.setOnButtonClickListener(new RecipientReviewCloseListener(this));
		showErrorBox();
		// Cleared so Back from this box leaves the activity instead of only hiding it.
		reviewFailed = false;
	}
	
	private void showLoadError(ParseException e) {
		errorView.setMouthType(1);
		errorView.setTooltipText(getText(R.string.ohNo));
		errorView.setErrorMessage(getText(R.string.errorCantLoadNotificationForReview));
		errorView.setButtonText(getText(R.string.retry));
		errorView.setOnButtonClickListener(new RecipientReviewRetryListener(this));
		showErrorBox();
		// Cleared so Back from a load error leaves the activity.
		reviewFailed = false;
	}

	private void showReviewError(ParseException parseException, Exception exception) {
		errorView.setMouthType(1);
		errorView.setTooltipText(getText(R.string.ohNo));
		errorView.setErrorMessage(getText(R.string.errorReviewFailed));
		errorView.setButtonText(getText(R.string.ok));
		errorView.setOnButtonClickListener(new RecipientReviewErrorCloseListener(this));
		showErrorBox();
		reviewFailed = true;
	}

	private void showErrorBox() {
		errorBox.setVisibility(View.VISIBLE);
		// Animates only when the error view is attached to a window; otherwise it plays the mouth
		// gesture end directly.
		boolean animate = errorView.getWindowToken() != null;
		if (animate) {
			errorBox.clearAnimation();
			errorBox.startAnimation(slideInBottom);
		} else {
			errorView.onGestureEnd();
		}
	}

	/**
	 * Hides the box first, then starts the slide-out animation on it.
	 */
	final void hideErrorBox() {
		errorBox.setVisibility(View.GONE);
		errorBox.clearAnimation();
		errorBox.startAnimation(slideOutBottom);
	}
}
