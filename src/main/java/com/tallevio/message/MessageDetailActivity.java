/*
 * Shows one message with its sender, messenger, recipient, body and status. It loads the message
 * by its id or, when the intent has none, through a notification whose message id is then used.
 * Once the message arrives, bindMessage picks the countdown and the action button for the user's
 * role and status. The status controller runs changes to deliveryAuthorization or floating and
 * reports back through onStatusChanged or onStatusChangeFailed; a delete reports back through
 * MessageDeleteCallback to onMessageDeleted. Errors appear in a box that fades in, whose button
 * retries the action or reloads.
 */
package com.tallevio.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.parse.ParseException;
import com.tallevio.BaseActivity;
import com.tallevio.DeepLinks;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.message.views.MessageDetailView;
import com.tallevio.message.views.MessageDetailsBuilder;
import com.tallevio.mission.MessageLoadCallback;
import com.tallevio.mission.MessageLoaderManager;
import com.tallevio.mission.MessengerScreenWaitOptInActivity;
import com.tallevio.mission.MissionState;
import com.tallevio.mission.MissionTimeFormatter;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.NotificationListener;
import com.tallevio.notification.NotificationLoaderController;
import com.tallevio.notification.ParseNotification;
import com.tallevio.widget.ErrorMessageView;

import java.util.Date;

/**
 * One message, its people, its status and the time left in that status. What can be done depends
 * on the user's role: the messenger of an assigned message accepts or refuses the mission, anybody
 * else may take a floating message, and the sender may pick a messenger again or delete the
 * message. Taking a mission ends with result 6993, which closes the list the detail came from.
 */
public class MessageDetailActivity extends BaseActivity
        implements MessageLoadCallback, NotificationListener, MessageActionListener {

    static final String EXTRA_MESSAGE_ID = "messageId";
    static final String EXTRA_NOTIFICATION_ID = "notificationId";
    static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    /**
     * Passed to MessageStatusController as the loader id for its status change.
     */
    private static final int LOADER_STATUS = 7502;
    /**
     * Set after any status change this screen makes. It is distinct from 7993, which the
     * choose-messenger action sets, and from the RESULT_OK that a delete sets.
     */
    private static final int RESULT_FINISH = 6993;

    /**
     * onCreate reads the id from the extra; the deep-link data URI is not parsed on this screen.
     */
    public static Intent createIntent(Context context, String messageId) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.setData(DeepLinks.messageDetailUri(messageId));
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        return intent;
    }

    /**
     * @param fromNotification true when opened from the system notification
     */
    public static Intent createIntentFromNotification(Context context, ParseNotification notification, boolean fromNotification) {
        Intent intent = new Intent(context, MessageDetailActivity.class);
        intent.setData(DeepLinks.notificationUriFor(notification));
        intent.putExtra(EXTRA_NOTIFICATION_ID, notification.getObjectId());
        // A notification without a message gives an intent with only the notification id, so
        // onCreate falls back to loading the notification.
        Message message = notification.getMessage();
        if (message != null) {
            intent.putExtra(EXTRA_MESSAGE_ID, message.getObjectId());
        }
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        return intent;
    }

    public static Intent createIntentWithIds(Context context, String notificationId, String messageId) {
        // A message id takes precedence in onCreate. The notification id is kept only to mark the
        // notification read once a status change succeeds.
        Intent intent = createIntent(context, messageId);
        intent.putExtra(EXTRA_NOTIFICATION_ID, notificationId);
        return intent;
    }

    /**
     * The fields without private are read by the listener classes in this package; for example,
     * MessageDeleteCallback logs messageId.
     */
    boolean fromNotification;
    String notificationId;
    String messageId;
    Message message;
    MessageDetailsBuilder messageHeader;
    ErrorMessageView errorView;
    MessageLoaderManager messageLoader;
    NotificationLoaderController notificationLoader;

    private View contentBox;
    private View progressView;
    private View errorBox;
    private MessageDetailView detailView;
    private MessageStatusController statusController;
    /**
     * At most one countdown runs at a time; bindMessage and onDestroy stop the previous one
     * through cancelCountdown.
     */
    private CountDownTimer countdown;
    /**
     * Set only while the dialog is shown; dismissDeleteDialog sets it back to null.
     */
    private AlertDialogPro deleteDialog;
    private Animation fadeInAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        setupBackNavigation();

        contentBox = findViewById(R.id.boxMessageDetail);
        detailView = (MessageDetailView) findViewById(R.id.viewMessageDetail);
        progressView = findViewById(R.id.progress);
        errorBox = findViewById(R.id.boxError);
        errorView = (ErrorMessageView) findViewById(R.id.errorView);
        // Starts hidden until showError shows it.
        errorBox.setVisibility(View.GONE);

        fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // Loaded once and reused by each showError, which clears any running animation before
        // starting this one again.
        fadeInAnimation.setAnimationListener(new MessageAnimationListener(this));

        messageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
        notificationId = getIntent().getStringExtra(EXTRA_NOTIFICATION_ID);
        fromNotification = getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);

        // Until the user's role is known, back navigation acts as for NO_ONE; bindMessage replaces
        // this with the real role.
        getToolbar().setNavigationOnClickListener(new BackNavigationClickListener(this, MessageParticipant.NO_ONE));

        messageLoader = MessageLoaderManager.create(this, this);
        notificationLoader = NotificationLoaderController.create(this, this);
        statusController = MessageStatusController.create(this, this, LOADER_STATUS);

        // Shows the progress first. onMessageReady switches to the content unless a status change
        // is still pending.
        setLoadingState(false);
        // A message is needed before a pending change can be reported, so it loads either way.
        if (messageId != null) {
            messageLoader.loadMessage(messageId);
        } else if (notificationId != null) {
            notificationLoader.load(notificationId);
        } else {
            // With neither id there is nothing to show, so the screen closes at once.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so its ticks stop touching the views of a destroyed screen, and
        // dismisses the dialog so its window does not outlive the activity.
        cancelCountdown();
        dismissDeleteDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message_detail, menu);
        showWideDividers();
        return true;
    }

    /**
     * The one item deletes the sender's message, or refuses the messenger's mission.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem deleteItem = menu.findItem(R.id.action_delete);
        // Example: a sender viewing a floating message sees Delete, a messenger viewing an
        // assigned message sees Refuse, and everyone else sees no item. The two cases need
        // different statuses, so they never both hold.
        deleteItem.setVisible(canDelete() || canRefuse());
        deleteItem.setTitle(canRefuse() ? R.string.refuseMission : R.string.deleteMessage);
        colorizeMenuItem(deleteItem);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // The same dialog asks either to delete or to refuse; deleteMessage checks again which
            // one applies when the user confirms.
            showDeleteDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean canDelete() {
        return message != null && message.hasRole(MessageParticipant.SENDER)
                && (message.getStatus() == MessageStatus.created || message.getStatus() == MessageStatus.floating);
    }

    private boolean canRefuse() {
        return message != null && message.hasRole(MessageParticipant.MESSENGER)
                && message.getStatus() == MessageStatus.assigned;
    }

    /* Loading */

    @Override
    public void onLoaded(ParseNotification notification, boolean fromNetwork) {
        // The notification only leads to the message: its message id replaces any earlier id, and
        // the message is loaded next.
        Message notificationMessage = notification.getMessage();
        if (notificationMessage == null) {
            // A notification without a message is reported as a load error with no exception.
            onError(null);
            return;
        }
        messageId = notificationMessage.getObjectId();
        messageLoader.loadMessage(messageId);
    }

    @Override
    public void onError(ParseException error) {
        // true hides the progress so it does not cover the error box; the content is then hidden
        // separately.
        setLoadingState(true);
        contentBox.setVisibility(View.GONE);
        showError(getText(R.string.errorCouldntLoadNotification), getText(R.string.retry), new ReloadNotificationClickListener(this));
    }

    @Override
    public void onMessageReady(Message loadedMessage, boolean fromNetwork) {
        message = loadedMessage;
        bindMessage();
        // A change started before a recreation reports to this screen now that the message is here.
        statusController.reload();
        // While a change is still running, the content stays hidden behind the progress, so its
        // action button cannot start a second change.
        setLoadingState(!statusController.hasPendingChange());
    }

    @Override
    public void onFailure(ParseException error) {
        setLoadingState(true);
        // A message that no longer exists on the server cannot be fetched by retrying, so the
        // screen closes with a toast instead of showing the retry box.
        if (error != null && error.getCode() == ParseException.OBJECT_NOT_FOUND) {
            CustomToast.make(this, R.string.toastErrorMessageDoNotExistAnymore, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        contentBox.setVisibility(View.GONE);
        showError(getText(R.string.errorCouldntFetchMessage), getText(R.string.retry), new ReloadMessageClickListener(this));
    }

    private void bindMessage() {
        MessageParticipant role = message.getCurrentUserRole();
        MessageStatus status = message.getStatus();

        detailView.setSender(message.getSender());
        detailView.setMessenger(message.getMessenger());
        detailView.setRecipient(message.getRecipient());
        detailView.setBody(message.getFormattedBody(this, false));
        detailView.setStatus(status);
        detailView.setTimestamp(message.getCreatedAt());

        // Any earlier countdown is cancelled before a new one starts, so a rebind never leaves two
        // timers updating the header.
        cancelCountdown();
        Date expiresAt = message.getCurrentStatusExpiresAt();
        // Only these three statuses show a running deadline; in any other status the header is
        // removed.
        boolean timed = status == MessageStatus.assigned || status == MessageStatus.deliveryAuthorization
                || status == MessageStatus.delivering;
        if (timed && expiresAt != null && !message.isStatusExpired()) {
            // Example: an expiry 90,000 ms from now gives remaining = 90,000 and a timer that
            // ticks each second for 90 seconds.
            long remaining = expiresAt.getTime() - new Date().getTime();
            messageHeader = new MessageDetailsBuilder()
                    .setSubtitle(getText(R.string.detailHeaderTimeLeft));
            updateCountdownText(messageHeader, remaining);
            detailView.setupMessageHeader(messageHeader);
            countdown = new MessageCountdownTimer(this, remaining, DateUtils.SECOND_IN_MILLIS);
            countdown.start();
        } else {
            messageHeader = null;
            detailView.setupMessageHeader(null);
        }

        ProfileLinkClickListener listener;
        // The branches are checked in order. A role and status that match none of them get an
        // empty listener, and the button is hidden.
        if (role == MessageParticipant.MESSENGER && status == MessageStatus.assigned) {
            listener = new AcceptMissionActionListener(this);
            detailView.setMessageActionButtonText(getText(R.string.acceptMission));
        } else if (role == MessageParticipant.NO_ONE && status == MessageStatus.floating) {
            listener = new TakeFloatingMessageActionListener(this);
            detailView.setMessageActionButtonText(getText(R.string.takeFloatingMessage));
        } else if (role == MessageParticipant.SENDER
                && (status == MessageStatus.created || status == MessageStatus.floating)) {
            listener = new ChooseAnotherMessengerActionListener(this);
            detailView.setMessageActionButtonText(getText(R.string.chooseAnotherMessenger));
        } else {
            listener = new EmptyProfileLinkClickListener(this);
        }
        // Visibility follows the type of the listener, so a new branch above that sets a real
        // listener also shows the button.
        detailView.setMessageActionButtonVisibility(listener instanceof EmptyProfileLinkClickListener ? View.GONE : View.VISIBLE);
        detailView.setUXListener(listener);

        // Back navigation now gets the real role. invalidateOptionsMenu runs onPrepareOptionsMenu
        // again, because canDelete and canRefuse depend on the message just bound.
        getToolbar().setNavigationOnClickListener(new BackNavigationClickListener(this, role));
        invalidateOptionsMenu();
    }

    /**
     * @param contentReady false shows the progress in place of the message
     */
    final void setLoadingState(boolean contentReady) {
        progressView.setVisibility(contentReady ? View.GONE : View.VISIBLE);
        contentBox.setVisibility(contentReady ? View.VISIBLE : View.GONE);
    }

    /* Countdown */

    final void updateCountdownText(MessageDetailsBuilder header, long millisUntilFinished) {
        // A null header means no countdown is shown, so ticks and cancelCountdown then change
        // nothing.
        if (header != null) {
            header.setTitle(MissionTimeFormatter.formatRemainingTime(this, millisUntilFinished));
        }
    }

    final void cancelCountdown() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
            // After a cancel, the old header shows zero time instead of freezing on the last value
            // it showed.
            updateCountdownText(messageHeader, 0);
        }
    }

    /* Errors */

    private void showError(CharSequence text, CharSequence buttonText, View.OnClickListener listener) {
        errorView.setErrorMessage(text);
        errorView.setButtonText(buttonText);
        errorView.setOnButtonClickListener(listener);
        errorBox.setVisibility(View.VISIBLE);
        // Without a window token the box is not attached, so a fade-in would not run; onGestureEnd
        // is called directly in its place.
        if (errorBox.getWindowToken() != null) {
            errorBox.clearAnimation();
            errorBox.startAnimation(fadeInAnimation);
        } else {
            errorView.onGestureEnd();
        }
    }

    final void hideErrorView() {
        // The animation is cleared first, so a fade-in still running does not keep the box drawn
        // after it is set to GONE.
        errorBox.clearAnimation();
        errorBox.setVisibility(View.GONE);
    }

    /* Taking the mission */

    /**
     * Accepts the assigned mission, or takes the floating message: both go to deliveryAuthorization.
     */
    final void startDeliveryAuthorization() {
        // Does nothing before the message loads; otherwise the progress shows until the controller
        // reports back.
        if (message != null) {
            setLoadingState(false);
            statusController.update(message, MessageStatus.deliveryAuthorization);
        }
    }

    @Override
    public void onStatusChanged(Message m, MessageStatus oldStatus, MessageStatus newStatus) {
        // The notification that led here is marked read and removed from its group only once a
        // change succeeds.
        if (notificationId != null) {
            ParseNotification.markAsReadById(this, notificationId);
            NotificationGroup.getInstance(this).remove(notificationId, false);
        }
        if (newStatus == MessageStatus.deliveryAuthorization) {
            // Only taking the mission starts the mission state and opens the wait screen; a
            // refusal, which moves the message to floating, only closes this screen.
            MissionState.from(this).startMission(m.getObjectId(), m.getRecipient().getFirstName());
            startActivity(MessengerScreenWaitOptInActivity.createIntentForMessage(this, m));
        }
        setResult(RESULT_FINISH);
        finish();
    }

    /**
     * Only a failed fetch after the change still counts as a change.
     */
    @Override
    public void onStatusChangeFailed(ParseException saveError, Exception fetchError, MessageStatus oldStatus, MessageStatus newStatus) {
        // Example: the server moved the message to deliveryAuthorization but the fetch that
        // followed failed. The statuses carried by the exception still drive onStatusChanged,
        // together with the message as loaded here.
        if (saveError == null && fetchError instanceof MessageFetchException) {
            MessageFetchException fetchException = (MessageFetchException) fetchError;
            onStatusChanged(message, fetchException.getInitialStatus(), fetchException.getUpdatedStatus());
            return;
        }
        // Shown once: a later reload of the message must not reattach to this finished change.
        statusController.destroy();
        // The content comes back, so the error box or the toast appears over the unchanged
        // message.
        setLoadingState(true);
        if (newStatus == MessageStatus.deliveryAuthorization) {
            if (saveError != null && saveError.getCode() == ParseException.SCRIPT_ERROR) {
                // the server refused: the message went to somebody else or its time is up
                showError(getText(R.string.errorMissionNotAvailableAnymore), getText(R.string.ok), new ReloadMessageClickListener(this));
            } else {
                // Any other failure, a network failure included, offers a retry of the same
                // change.
                showError(getText(R.string.errorCouldntAcceptMission), getText(R.string.retry), new RetryAcceptMissionClickListener(this));
            }
        } else {
            // On this screen update is called only by startDeliveryAuthorization and
            // deleteMessage, so this branch is a failed refusal.
            CustomToast.make(this, R.string.toastErrorMissionNotRefused, Toast.LENGTH_LONG).show();
        }
    }

    /* Delete or refuse */

    private void showDeleteDialog() {
        // Any dialog already shown is dismissed first, so only one dialog is open at a time.
        dismissDeleteDialog();
        // Computed once, so the title, the message and the button text agree.
        boolean refuse = canRefuse();
        deleteDialog = new AlertDialogPro.Builder(this)
                .setTitle(refuse ? R.string.dialogRefuseMissionTitle : R.string.dialogDeleteMessageTitle)
                .setMessage(refuse ? R.string.dialogRefuseMissionMessage : R.string.dialogDeleteMessageMessage)
                .setPositiveButton(R.string.cancel, new DeleteDialogCancelButtonListener(this))
                .setNegativeButton(refuse ? R.string.refuseMission : R.string.deleteMessage, new DeleteDialogDeleteButtonListener(this))
                .setOnCancelListener(new DialogCancelListener(this))
                .setOnDismissListener(new DialogDismissListener(this))
                .create();
        deleteDialog.show();
    }

    final void dismissDeleteDialog() {
        if (deleteDialog != null) {
            // The field is cleared before dismiss is called, so a dismiss listener that calls back
            // into this method finds null and does not dismiss twice.
            AlertDialogPro dialog = deleteDialog;
            deleteDialog = null;
            dialog.dismiss();
        }
    }

    /**
     * The sender's message is deleted; the messenger's mission is refused, which lets the message
     * float again.
     */
    final void deleteMessage() {
        dismissDeleteDialog();
        // The status at confirmation, not the status when the dialog opened, decides between
        // refusing and deleting; if neither applies any longer, nothing happens.
        if (canRefuse()) {
            setLoadingState(false);
            statusController.update(message, MessageStatus.floating);
        } else if (canDelete()) {
            setLoadingState(false);
            // The callback reports the outcome through onMessageDeleted.
            message.deleteInBackground(new MessageDeleteCallback(this));
        }
    }

    final void onMessageDeleted(ParseException error) {
        if (error == null) {
            // RESULT_OK, unlike RESULT_FINISH set by a status change, marks a deletion.
            setResult(RESULT_OK);
            finish();
        } else {
            // The content comes back, so the user can try the menu item again.
            setLoadingState(true);
            CustomToast.make(this, R.string.toastErrorMessageNotDeleted, Toast.LENGTH_LONG).show();
        }
    }
}
