/*
 * Shows a countdown to the message's status expiry and moves the messenger on to the opted-in,
 * opted-out, expired or dispatch screen as the message status and MissionState change. onCreate
 * combines the intent extras with the stored MissionState, then starts either a notification load
 * or a message load. Both load callbacks refresh the recipient name and expiry, restart the
 * countdown and pass control to handleNotification, which acts on the message status. onResume
 * restarts the countdown, reroutes by MissionState and listens for mission broadcasts until
 * onPause. Load failures show a sliding error box whose button listener depends on the failure.
 */
package com.tallevio.mission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.tallevio.BaseActivity;
import com.tallevio.DispatchActivity;
import com.tallevio.RemoteConfig;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;
import com.tallevio.message.Message;
import com.tallevio.message.MessageParticipant;
import com.tallevio.message.MessageStatus;
import com.tallevio.notification.NotificationListener;
import com.tallevio.notification.NotificationLoaderController;
import com.tallevio.notification.ParseNotification;
import com.tallevio.widget.ErrorMessageView;

import java.util.Date;

public class MessengerScreenWaitOptInActivity extends BaseActivity implements View.OnClickListener, MessageLoadCallback, NotificationListener {

    /**
     * Extra keys written by createIntentForMessage and read back in onCreate; the expiry travels
     * as epoch milliseconds.
     */
    private static final String EXTRA_EXPIRES_AT = "expireAt";
    private static final String EXTRA_MESSAGE_ID = "messageId";
    private static final String EXTRA_RECIPIENT_NAME = "recipientName";

    /**
     * Must run after setContentView, because every lookup reads the inflated layout. It also sets
     * fonts, underlines the dismiss text and makes this activity the dismiss button's click
     * handler.
     */
    private void bindViews() {
        timeRemainingText = (TextView)findViewById(R.id.txtTimeRemaining);
        staticPart1Text = (TextView)findViewById(R.id.txtStaticPart1);
        staticPart2Text = (TextView)findViewById(R.id.txtStaticPart2);
        recipientText = (TextView)findViewById(R.id.txtRecipient);
        dismissButton = (Button)findViewById(R.id.btnDismissMission);
        errorBoxView = findViewById(R.id.boxErrorViewGeneric);
        errorMessageView = (ErrorMessageView)findViewById(R.id.errorViewGeneric);

        TextView timeRemainingSubtextLabel = (TextView)findViewById(R.id.txtTimeRemainingSubtext);

        FontLoader.applyFont(timeRemainingText, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(timeRemainingSubtextLabel, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(recipientText, FontFace.VAUD, Typeface.NORMAL);

        FontLoader.applyFont(staticPart1Text, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(staticPart2Text, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(dismissButton, FontFace.POPPED, Typeface.NORMAL);

        SpanUtils.setSpannedText(dismissButton, getText(R.string.cancelMission),
                new UnderlineSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        dismissButton.setOnClickListener(this);
    }

    /**
     * Only the slide-in animation gets a listener; the slide-out animation used by hideErrorView
     * has none.
     */
    private void setupAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);

        slideInAnimation.setAnimationListener(new MessengerWaitAnimationListener(this));
    }

    /**
     * Package-private, so other classes in this package can read it. It starts from the intent
     * extra, and onCreate may replace it with MissionState's active message id.
     */
    String messageId;
    private CharSequence recipientName;
    private Date expireAt;

    private MissionState missionState;

    private CountDownTimer countDownTimer;
    /**
     * True only between onResume and onPause. startCountdown checks it, so a load that finishes
     * while paused doesn't start a timer.
     */
    private boolean isResumed;
    /**
     * Registered under three mission filters in onResume, and removed by a single unregister call
     * in onPause or finishWithExpired.
     */
    private final BroadcastReceiver missionReceiver = new MessengerWaitReceiver(this);

    MessageLoaderManager missionLookup;
    NotificationLoaderController notificationLoader;

    TextView timeRemainingText;
    private TextView staticPart1Text;
    private TextView staticPart2Text;
    private TextView recipientText;
    private Button dismissButton;

    private View errorBoxView;
    ErrorMessageView errorMessageView;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Set only in onCreate, from MissionState while a delivery is under way. When non-null it
     * selects the notification load, and handleNotification passes it to startDelivery.
     */
    String radNotificationId;
    private ParseNotification pushNotification;
    private Message message;

    /**
     * Builds an intent carrying the message id, the recipient's first name and an expiry in epoch
     * milliseconds. When the message has no status expiry, defaultExpiry is used instead: with an
     * offset of 600000 ms, a call at time T stores T + 600000.
     */
    public static Intent createIntentForMessage(Context source, Message message) {
        Intent intent = new Intent(source, MessengerScreenWaitOptInActivity.class);
        intent.putExtra(EXTRA_MESSAGE_ID, message.getObjectId());
        intent.putExtra(EXTRA_RECIPIENT_NAME, message.getRecipient().getFirstName());

        Date defaultExpiresAt = message.getCurrentStatusExpiresAt();
        if (defaultExpiresAt == null) {
            defaultExpiresAt = defaultExpiry();
        }
        intent.putExtra(EXTRA_EXPIRES_AT, defaultExpiresAt.getTime());

        return intent;
    }

    private static Date defaultExpiry() {
        return new Date(System.currentTimeMillis() + RemoteConfig.getStatusExpirationOffsetMillis());
    }

    /**
     * Carries no extras. onCreate then reads a zero expiry and takes the message id from
     * MissionState, while recipientName stays null and the recipient label keeps its layout text.
     */
    public static Intent createIntent(Context source) {
        return new Intent(source, MessengerScreenWaitOptInActivity.class);
    }

    // region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messenger_screen_wait_optin);
        this.bindViews();
        setupAnimations();
        this.setupBackNavigation();

        messageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        // getLongExtra falls back to 0, so without the extra expireAt is the epoch. The first
        // countdown then gets a negative remainder until a load supplies the real expiry.
        expireAt = new Date(getIntent().getLongExtra(EXTRA_EXPIRES_AT, 0));

        if (getIntent().getExtras() != null) {
            // The fallback string applies only when extras exist but lack the name key.
            recipientName = getIntent().getExtras().getString(EXTRA_RECIPIENT_NAME, getString(R.string.somebody));
            recipientText.setText(recipientName);
        }

        missionState = MissionState.from(this);
        radNotificationId = null;

        // MissionState takes precedence over the intent. During a delivery the stored rad
        // notification id is preferred, falling back to the active message id; outside a delivery
        // the active message id replaces the intent's. With no mission, the intent's id stays.
        if (missionState.isInMission()) {
            if (missionState.isInDelivery()) {
                radNotificationId = missionState.getDeliveryRadNotificationId();
                if (radNotificationId == null) {
                    messageId = missionState.getActiveMessageId();
                }

            } else {
                messageId = missionState.getActiveMessageId();
            }
        }

        // Both loaders exist before either is used, because onError may fall back from the
        // notification load to a message load.
        notificationLoader = NotificationLoaderController.create(this, this);
        missionLookup = MessageLoaderManager.create(this, this);

        // Exactly one load starts. With neither id there is nothing to watch, so the screen goes
        // straight to the expired flow.
        if (radNotificationId != null) {
            notificationLoader.load(radNotificationId);
        } else if (messageId != null) {
            missionLookup.loadMessage(messageId);
        } else {
            finishWithExpired();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through DispatchActivity rather than the parent stack, and
                // this activity is not finished here.
                startActivity(DispatchActivity.createIntent(this));
                result = true;
                break;
           default:
               result = super.onOptionsItemSelected(item);
               break;
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;

        // The countdown restarts before routing. If routeByState finishes the activity, the
        // following onPause cancels the timer.
        startCountdown();
        routeByState();
        // One receiver is registered under three filters, and the single unregisterReceiver in
        // onPause removes all three registrations.
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(missionReceiver, MissionState.startedFilter);

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(missionReceiver, MissionState.deliveryFilter);

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(missionReceiver, MissionState.stoppedFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        cancelCountdown();

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(missionReceiver);
    }

    // endregion

    // region Refresh

    final void routeByState() {
        // Package-private and final, so other classes in this package can call it. A mission that
        // is still waiting (in mission but not in delivery) matches neither branch and leaves the
        // screen as it is.
        if (!isFinishing()) {
            // Do we exited mission?
            if (!missionState.isInMission()) {
                // Once the mission has ended, a stored rdd notification id leads to the opted-out
                // screen; without one the expired flow follows.
                String cancelledId = missionState.getDeliveryRddNotificationId();
                if (cancelledId == null) {
                    finishWithExpired();
                } else {
                    showOptedOut(cancelledId);
                }
            } else if (missionState.isInDelivery()) {
                String deliveredTo = missionState.getDeliveryRadNotificationId();
                if (deliveredTo != null) {
                    // The name can still be null when the intent had no extras and no load has
                    // finished, so MissionState's stored name is used instead.
                    if (recipientName == null) {
                        recipientName = missionState.getActiveRecipientName();
                    }
                    startActivity(MessengerScreenRecipientOptedInActivity.createIntent(
                            this, deliveredTo, missionState.getActiveMessageId(), recipientName));

                } else {
                    startActivity(DispatchActivity.createIntent(this));
                }

                // Both delivery branches leave this screen.
                finish();
            }
        }
    }

    /**
     * Stops mission broadcasts, asks for a fresh copy of the message, then starts the expired
     * screen on top of its declared parent stack and finishes.
     */
    private void finishWithExpired() {
        // Don't listen for updates
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(missionReceiver);

        MissionMessageFetcher.fetchMessageFresh(getApplicationContext(), messageId);

        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(MessengerScreenMissionExpiredActivity.createIntent(this))
                .startActivities();

        finish();
    }

    /**
     * Falls back to MissionState's stored recipient name when none was loaded, then opens the
     * opted-out screen on its parent stack.
     */
    private void showOptedOut(String rddNotificationId) {
        if (recipientName == null) {
            recipientName = missionState.getActiveRecipientName();
        }
        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(MessengerScreenRecipientOptedOutActivity.createIntent(this, rddNotificationId, recipientName))
                .startActivities();

        // Start fresh after
        finish();
    }

    // endregion

    // region VIews

    @Override
    public void onClick(View v) {
        if (v == dismissButton) {
            dismissMission();
        }
    }

    /**
     * Refetches the message with fetchMessage rather than the fresh variant used on expiry, and
     * closes the screen without changing MissionState.
     */
    private void dismissMission() {
        MissionMessageFetcher.fetchMessage(getApplicationContext(), messageId);
        finish();
    }

    // endregion

    // region Countdown

    private void startCountdown() {
        // Cancelling first means repeated calls from onResume and both load callbacks leave at
        // most one timer. Example: an expireAt 90 s ahead gives millisUntilFinished 90000, which
        // is shown at once, and a timer built with 90000 and 1000L.
        cancelCountdown();
        if (isResumed && expireAt != null) {
            long millisUntilFinished = expireAt.getTime() - (new Date()).getTime();

            timeRemainingText.setText(MissionTimeFormatter.formatRemainingTime(getApplicationContext(), millisUntilFinished));
            countDownTimer = new MessengerWaitCountdownTimer(this, millisUntilFinished, 1000L);
            countDownTimer.start();
        }
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    // endregion

    // region Fetching notification/message

    @Override
    public void onLoaded(ParseNotification notification, boolean fromNetwork) {
        // A notification without a message is treated as gone. Otherwise the expiry comes from the
        // notification, not the message, and the countdown restarts before the status is acted on.
        pushNotification = notification;
        message = notification.getMessage();

        if (message == null) {
            showExpiredError();
        } else {
            // The loaded recipient name replaces the displayed one only when present.
            if (notification.getRecipientName() != null) {
                recipientName = notification.getRecipientName();
                recipientText.setText(recipientName);
            }

            expireAt = notification.getExpireAt();
            startCountdown();

            handleNotification(notification, fromNetwork);
        }
    }

    @Override
    public void onError(ParseException error) {
        // A notification that no longer exists falls back to loading the message by id, with false
        // as the second argument. Without an id there is no break, so control falls through to
        // default and shows the retry error.
        switch (error.getCode()) {
            case ParseException.OBJECT_NOT_FOUND:
                if (messageId != null) {
                    missionLookup.loadMessage(messageId, false);
                    break;
                }
            default:
                showCheckError(error);
                break;
        }
    }

    @Override
    public void onMessageReady(Message result, boolean fromNetwork) {
        // Unlike onLoaded, the expiry comes from the message's current status. A null notification
        // is passed on, so a delivering status sends the user to DispatchActivity instead of the
        // opted-in screen.
        message = result;

        if (result.getRecipient() != null) {
            recipientName = result.getRecipient().getFirstName();
            recipientText.setText(recipientName);
        }

        expireAt = result.getCurrentStatusExpiresAt();
        startCountdown();

        handleNotification(null, fromNetwork);
    }


    @Override
    public void onFailure(ParseException exception) {
        // A missing message shows the expired error; any other failure offers a retry.
        switch (exception.getCode()) {
            case ParseException.OBJECT_NOT_FOUND:
                showExpiredError();
                break;

            default:
                showCheckError(exception);
                break;
        }
    }

    private void handleNotification(ParseNotification notification, boolean fromNetwork) {
        // A message where the current user lacks the messenger role, or whose status has expired,
        // ends in the expired flow.
        if (!message.hasRole(MessageParticipant.MESSENGER) || message.isStatusExpired()) {
            // Invalid user
            finishWithExpired();

        } else {
            MessageStatus status = message.getStatus();

            switch (status) {
                case delivering:
                    // Transmit
                    if (!missionState.isInDelivery()) {
                        if (radNotificationId != null) {
                            missionState.startDelivery(radNotificationId);
                        } else {
                            missionState.markDeliveryStarted();
                        }
                    }

                    // Only a loaded notification can build the opted-in intent; a message-only
                    // load routes through DispatchActivity. Either way this screen finishes.
                    if (notification != null) {
                        startActivity(MessengerScreenRecipientOptedInActivity.createIntent(this, notification, false));
                    } else {
                        startActivity(DispatchActivity.createIntent(this));
                    }
                    finish();

                    break;

                // This status leaves the user on this screen, with the countdown running.
                case deliveryAuthorization:
                    break;

                default:
                    // These two statuses zero the countdown and show a toast before the shared
                    // exit below; every other status goes straight to that exit.
                    if (status == MessageStatus.waitingForReview || status == MessageStatus.archived) {
                        // We already transmitted
                        missionState.endMission();
                        expireAt = new Date();
                        startCountdown();
                        CustomToast.make(this, R.string.toastNoticeYouAlreadyDelivered, Toast.LENGTH_LONG).show();
                    }

                    // A stored rdd notification id sends the user to the opted-out screen;
                    // otherwise the expired screen follows.
                    String rddNotificationId = missionState.getDeliveryRddNotificationId();

                    missionState.endMission();

                    if (rddNotificationId != null) {
                        // Cancelled
                        showOptedOut(rddNotificationId);
                    } else {
                        finishWithExpired();
                    }

                    break;
            }
        }
    }

    /**
     * Ends the mission and sets expireAt to now, so the countdown restarts from 0 ms. It then
     * shows the error box with an OK button.
     */
    private void showExpiredError() {
        missionState.endMission();
        expireAt = new Date();
        startCountdown();


        errorMessageView.setErrorMessage(getText(R.string.errorMessageDoNotExistAnymore));
        errorMessageView.setButtonText(getText(R.string.ok));
        errorMessageView.setOnButtonClickListener(new MessengerWaitHomeListener(this));

        showErrorView();
    }

    /**
     * Leaves MissionState and the countdown untouched, unlike showExpiredError, and shows the
     * error box with a retry button.
     */
    private void showCheckError(ParseException exception) {
        errorMessageView.setErrorMessage(getText(R.string.errorCantCheckMissionStatus));
        errorMessageView.setButtonText(getText(R.string.retry));
        errorMessageView.setOnButtonClickListener(new MessengerWaitRetryListener(this));

        showErrorView();
    }

    private void showErrorView() {
        errorBoxView.setVisibility(View.VISIBLE);

        // A window token exists only once the view is attached to a window, so the slide-in runs
        // only then. clearAnimation stops any slide-out still playing.
        if (errorMessageView.getWindowToken() != null) {
            errorBoxView.clearAnimation();
            errorBoxView.startAnimation(slideInAnimation);
        } else {
            errorMessageView.onGestureEnd();
        }
    }

    /**
     * The box is set to GONE before the slide-out starts. The method is package-private, so other
     * classes in this package can call it.
     */
    final void hideErrorView() {
        errorBoxView.setVisibility(View.GONE);
        errorBoxView.clearAnimation();
        errorBoxView.startAnimation(slideOutAnimation);
    }

    // endregion

}
