/*
 * Runs one message-delivery mission in three stages: a map that finds the recipient, a screen that
 * shows the message, and a screen that confirms delivery. The message arrives through
 * onMessageReady or onFailure. Until it arrives, currentMessage stays null, and that keeps the
 * done action, the confirm button, the countdown and the location polling off. setStage swaps the
 * visible screen and then restarts the map, the countdown and the polling. Each of those checks
 * the current stage, and the countdown and polling also need the activity to be resumed.
 * Completion goes through completeMission to the status controller, whose callbacks either finish
 * the activity or show an error box.
 */
package com.tallevio.mission;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.tallevio.AppPreferences;
import com.tallevio.BaseActivity;
import com.tallevio.DeepLinks;
import com.tallevio.DispatchActivity;
import com.tallevio.RemoteConfig;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;
import com.tallevio.message.Message;
import com.tallevio.message.MessageActionListener;
import com.tallevio.message.MessageStatus;
import com.tallevio.message.MessageStatusController;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.ParseNotification;
import com.tallevio.user.PublicUser;
import com.tallevio.widget.ErrorMessageView;
import com.tallevio.widget.MouthWidget;
import com.tallevio.widget.SelfieImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MissionActivity extends BaseActivity implements View.OnClickListener,
        GoogleMap.OnCameraChangeListener, GoogleMap.OnMyLocationChangeListener,
        MessageActionListener, MessageLoadCallback {

    /**
     * The same key is written by newIntent and read in onCreate, so the two must stay in step.
     */
    private static final String EXTRA_MESSAGE_ID = "messageId";
    /**
     * Holds the MissionStage name of the current stage; onCreate turns it back into a stage with
     * valueOf.
     */
    private static final String EXTRA_SHOWING_MESSAGE = "showingMessage";
    /**
     * Saved as true only when the cancel-confirmation dialog was showing, so onCreate can reopen
     * it after recreation.
     */
    private static final String EXTRA_SHOWING_DIALOG_CANCEL_MISSION = "showingDialogCancelMission";
    private static final String EXTRA_TARGET_LAST_LOCATION = "targetLastLocation";
    private static final String EXTRA_MY_LAST_LOCATION = "myLastLocation";
    /**
     * Request code handed to MessageStatusController.create; the shown code does not use it
     * anywhere else.
     */
    private static final int REQUEST_CHANGE_STATUS = 2322;

    // Views
    private View screenMap, screenMessage, screenComplete;
    View targetThumbBox;
    TextView timeRemainingText;
    SelfieImageView targetThumbnail;
    View thumbnailMagnifyIcon, bigCloseIcon;
    ImageButton autoPositionButton;
    ErrorMessageView errorView;
    private Button confirmSuccessButton, denySuccessButton, cancelMissionButton;
    View targetBigBox;
    SelfieImageView targetBigImage;
    private TextView headerTargetName;
    private TextView headerSenderName;
    private TextView messageBodyText;
    private TextView deliverConfirmPart1;
    private TextView completeRecipientText;
    private TextView deliverConfirmPart2;
    private View errorBox;
    private View progressOverlay;

    // Menu items
    private MenuItem doneMenuItem;

    // Maps API
    SupportMapFragment mapFragment;
    /**
     * Stays null until ensureMap runs while the map stage is showing and the fragment returns a
     * map; every later map call depends on this.
     */
    GoogleMap map;
    /**
     * Both values are kept across recreation through the saved-state bundle. Camera fitting and
     * the auto-position button need both to be non-null.
     */
    Location myLocation, targetLocation;
    /**
     * Holds the running zoom animation of the target image so that starting the opposite animation
     * can cancel it first.
     */
    Animator currentAnimator;
    /**
     * Created in onCreate as a non-daemon Timer and cancelled in onDestroy. Each poll task is
     * scheduled on it and later removed again.
     */
    private Timer refreshTimer;
    private BitmapDescriptor markerIcon;
    private TimerTask refreshTask;
    /**
     * Created by the first updateMarkers call that has both a message and a target location; later
     * calls move and relabel the same marker.
     */
    Marker targetMarker;
    /**
     * Created lazily like the marker. It is hidden rather than removed when a later target
     * location carries no accuracy.
     */
    private Circle accuracyCircle;
    MouthWidget animatedWidget;

    // Data
    MessageLoaderManager messageManager;
    /**
     * Reports through onStatusChanged and onStatusChangeFailed. While it has a pending change, the
     * progress overlay covers the screen.
     */
    private MessageStatusController statusController;
    /**
     * Null until the first onMessageReady. Most UI gating checks this before enabling actions or
     * starting timers.
     */
    private Message currentMessage;
    String messageId;

    // State
    private CountDownTimer remainingTimer;
    /**
     * The cancel-confirmation dialog while it is open; dismissDialog resets it to null.
     */
    private com.alertdialogpro.AlertDialogPro dialog;
    /**
     * Null before the first setStage call in onCreate, so that call always passes the
     * value-changed check and sets up the screens.
     */
    MissionStage state;
    /**
     * True between onResume and onPause. startCountdown and startRefreshing do nothing while it is
     * false.
     */
    private boolean resumed;

    // Animations
    private Animation slideInFromLeft, slideOutToRight;
    private Animation slideInFromBottom, slideOutToBottom;
    private Animation slideInFromRight, slideOutToLeft;
    private Animation fadeIn, fadeOut;

    /**
     * Records whether the last loaded message came from the network. completeMission uses it to
     * choose between a reload and abortMission when the status is not delivering.
     */
    private boolean messageFromNetwork;
    /**
     * Set by completeMission before it forces a reload. onMessageReady and onFailure check it,
     * clear it and then finish the completion attempt instead of running their normal handling.
     */
    private boolean completeRequested;
    /**
     * True while the camera could not yet be fitted to both locations. The first later chance to
     * fit them clears it, so the camera is auto-fitted once and later location updates leave it
     * alone.
     */
    private boolean cameraPending;
    /**
     * requestRecipientLocation starts a cloud call only while this is null, so the result stored
     * here keeps a second call from starting on top of it.
     */
    bolts.Task recipientLocationCall;

    /**
     * Sets both a deep-link URI and the message id extra; onCreate reads only the extra.
     */
    public static Intent newIntent(Context context, String messageId) {
        Intent result = new Intent(context, MissionActivity.class);
        result.setData(DeepLinks.messageMissionUri(messageId));
        result.putExtra(EXTRA_MESSAGE_ID, messageId);
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and animations must exist before setStage runs, because setStage changes their
        // visibility and checks errorBox's window.
        super.onCreate(savedInstanceState);
        setContentView(com.tallevio.android.R.layout.activity_mission);
        initViews();
        initAnimations();

        setupBackNavigation();

        markerIcon = BitmapDescriptorFactory.fromResource(com.tallevio.android.R.drawable.marker);

        targetThumbBox.setOnClickListener(this);
        targetBigBox.setOnClickListener(this);
        cancelMissionButton.setOnClickListener(this);
        autoPositionButton.setOnClickListener(this);
        confirmSuccessButton.setOnClickListener(this);
        denySuccessButton.setOnClickListener(this);

        MissionStage displayStage;

        // On recreation, the locations, the stage and the dialog come back from the bundle; a
        // fresh start always begins on the map stage.
        if (savedInstanceState != null) {
            targetLocation = savedInstanceState.getParcelable(EXTRA_TARGET_LAST_LOCATION);
            myLocation = savedInstanceState.getParcelable(EXTRA_MY_LAST_LOCATION);
            displayStage = MissionStage.valueOf(savedInstanceState.getString(EXTRA_SHOWING_MESSAGE));

            if (savedInstanceState.getBoolean(EXTRA_SHOWING_DIALOG_CANCEL_MISSION))
                showDismissDialog();
        } else {
            displayStage = MissionStage.FIND_TARGET;
        }

        // The auto-position button needs both ends of the route; onMyLocationChange updates it
        // again later.
        autoPositionButton.setEnabled(targetLocation != null && myLocation != null);

        // During onCreate the views have no window yet, so setStage switches screens without slide
        // animations. Its countdown and polling starts do nothing here, because resumed is false
        // and no message is loaded.
        setStage(displayStage, false);

        messageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);

        messageManager = MessageLoaderManager.create(this, this);
        // The result comes back through onMessageReady or onFailure, which fill in the header, the
        // title and the timers.
        messageManager.loadMessage(messageId);

        // The timer is created after the first setStage. That is safe because nothing can be
        // scheduled before a message is ready and the activity is resumed.
        refreshTimer = new Timer(false);

        // load map
        ensureMap();

        // The activity passes itself as listener, so a status change ends in onStatusChanged or
        // onStatusChangeFailed.
        statusController = MessageStatusController
                .create(this, this, REQUEST_CHANGE_STATUS);
        statusController.reload();

        // A change started before recreation is still running, so the overlay blocks input until
        // its outcome arrives.
        if (statusController.hasPendingChange()) {
            progressOverlay.setVisibility(View.VISIBLE);
        }

        // The mission's notification is cleared only on a fresh start, so recreation doesn't
        // remove or mark it again.
        if (savedInstanceState == null) {
            MissionState ms = MissionState.from(this);
            String notificationId = ms.getDeliveryRadNotificationId();

            if (notificationId != null) {
                // clear the notification belonging to this mission
                NotificationGroup.getInstance(this).remove(notificationId, false);
                ParseNotification.markAsReadById(this, notificationId);
            }
        }
    }

    /**
     * Looks up every view and applies fonts. The error box, the large target view and the
     * auto-position button all start hidden or disabled, and later events reveal them.
     */
    private void initViews() {
        screenMap = findViewById(com.tallevio.android.R.id.screenMap);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(com.tallevio.android.R.id.map);

        screenMessage = findViewById(com.tallevio.android.R.id.screenMessage);
        screenComplete = findViewById(com.tallevio.android.R.id.screenComplete);
        cancelMissionButton = (Button) findViewById(com.tallevio.android.R.id.btnCancelMission);
        errorBox = findViewById(com.tallevio.android.R.id.boxErrorViewGeneric);
        progressOverlay = findViewById(com.tallevio.android.R.id.progressOverlay);
        errorView = (ErrorMessageView) findViewById(com.tallevio.android.R.id.errorViewGeneric);
        errorBox.setVisibility(View.GONE);
        FontLoader.applyFont(cancelMissionButton, FontFace.POPPED, Typeface.NORMAL);
        // Sets the cancel button text with an underline across its whole length.
        SpanUtils.setSpannedText(cancelMissionButton, getText(com.tallevio.android.R.string.sorryICant),
                new UnderlineSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        targetThumbBox = findViewById(com.tallevio.android.R.id.boxTargetThumb);
        targetBigBox = findViewById(com.tallevio.android.R.id.boxTargetBig);
        timeRemainingText = (TextView) findViewById(com.tallevio.android.R.id.txtTimeRemaining);
        targetThumbnail = (SelfieImageView) findViewById(com.tallevio.android.R.id.imgTargetThumbnail);
        targetBigImage = (SelfieImageView) findViewById(com.tallevio.android.R.id.imgTargetBig);
        thumbnailMagnifyIcon = findViewById(com.tallevio.android.R.id.imgTargetThumbnailMagnifyIcon);
        bigCloseIcon = findViewById(com.tallevio.android.R.id.imgTargetBigCloseIcon);
        autoPositionButton = (ImageButton) findViewById(com.tallevio.android.R.id.btnMapAutoPosition);
        TextView timeRemainingSubtext = (TextView) findViewById(com.tallevio.android.R.id.txtTimeRemainingSubtext);

        // INVISIBLE keeps the large target view laid out while hidden; the zoom code later reads
        // its on-screen bounds.
        targetBigBox.setVisibility(View.INVISIBLE);

        FontLoader.applyFont(timeRemainingText, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(timeRemainingSubtext, FontFace.VAUD, Typeface.NORMAL);

        autoPositionButton.setEnabled(false);

        headerTargetName = (TextView) findViewById(com.tallevio.android.R.id.txtHeaderTargetName);
        headerSenderName = (TextView) findViewById(com.tallevio.android.R.id.txtHeaderSenderName);
        messageBodyText = (TextView) findViewById(com.tallevio.android.R.id.txtMessageBody);
        TextView headerPart1Text = (TextView) findViewById(com.tallevio.android.R.id.txtHeaderPart1);
        TextView headerPart2Text = (TextView) findViewById(com.tallevio.android.R.id.txtHeaderPart2);
        TextView headerPart3Text = (TextView) findViewById(com.tallevio.android.R.id.txtHeaderPart3);
        FontLoader.applyFont(headerTargetName, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(headerSenderName, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(messageBodyText, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(headerPart1Text, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(headerPart2Text, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(headerPart3Text, FontFace.POPPED, Typeface.NORMAL);

        animatedWidget = (MouthWidget) findViewById(com.tallevio.android.R.id.animatedWidget);

        deliverConfirmPart1 = (TextView) findViewById(com.tallevio.android.R.id.txtDeliverConfirmPart1);
        completeRecipientText = (TextView) findViewById(com.tallevio.android.R.id.txtCompleteRecipient);
        deliverConfirmPart2 = (TextView) findViewById(com.tallevio.android.R.id.txtDeliverConfirmPart2);
        confirmSuccessButton = (Button) findViewById(com.tallevio.android.R.id.btnConfirmMissionSuccess);
        denySuccessButton = (Button) findViewById(com.tallevio.android.R.id.btnDenyMissionSuccess);

        FontLoader.applyFont(completeRecipientText, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(deliverConfirmPart1, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(deliverConfirmPart2, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(confirmSuccessButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(denySuccessButton, FontFace.POPPED, Typeface.NORMAL);
    }

    /**
     * Only two animations get listeners: slideInFromRight, used when a stage slides in going
     * forward, and slideInFromBottom, which shows the error box.
     */
    private void initAnimations() {
        slideInFromLeft = AnimationUtils.loadAnimation(this, com.tallevio.android.R.anim.slide_in_from_left);
        slideOutToRight = AnimationUtils.loadAnimation(this, com.tallevio.android.R.anim.slide_out_to_right);

        slideInFromRight = AnimationUtils.loadAnimation(this, com.tallevio.android.R.anim.slide_in_from_right);
        slideInFromRight.setAnimationListener(new MissionAnimationListener(this));
        slideOutToLeft = AnimationUtils.loadAnimation(this, com.tallevio.android.R.anim.slide_out_to_left);

        slideInFromBottom = AnimationUtils.loadAnimation(this, com.tallevio.android.R.anim.slide_in_from_bottom);
        slideOutToBottom = AnimationUtils.loadAnimation(this, com.tallevio.android.R.anim.slide_out_to_bottom);
        slideInFromBottom.setAnimationListener(new MissionErrorAnimationListener(this));
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed so it does not outlive the activity. Cancelling the timer stops
        // its thread, and purge drops any cancelled tasks still queued.
        super.onDestroy();

        dismissDialog();

        refreshTimer.cancel();
        refreshTimer.purge();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (targetLocation != null)
            outState.putParcelable(EXTRA_TARGET_LAST_LOCATION, targetLocation);

        if (myLocation != null)
            outState.putParcelable(EXTRA_MY_LAST_LOCATION, myLocation);

        // state is always set by then, because onCreate calls setStage with a non-null stage.
        outState.putString(EXTRA_SHOWING_MESSAGE, state.name());
        outState.putBoolean(EXTRA_SHOWING_DIALOG_CANCEL_MISSION, dialog != null && dialog.isShowing());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // doneMenuItem stays null until this runs. Before that, updateDoneMenuItem returns without
        // doing anything.
        inflateMenu(com.tallevio.android.R.menu.menu_mission_map, menu);

        doneMenuItem = menu.findItem(com.tallevio.android.R.id.action_done);

        showWideDividers();
        colorizeMenuItem(doneMenuItem);

        updateDoneMenuItem();

        return true;
    }

    private void updateDoneMenuItem() {
        if (doneMenuItem != null) {
            boolean desiredVisibility = true;
            boolean desiredEnabled = true;
            boolean updateEnabled = false;

            switch (state) {
                case FIND_TARGET:
                    doneMenuItem.setTitle(com.tallevio.android.R.string.foundHim);
                    doneMenuItem.setVisible(desiredVisibility);
                    updateEnabled = true;
                    break;
                case READ_MESSAGE:
                    doneMenuItem.setTitle(com.tallevio.android.R.string.iDeliveredIt);
                    doneMenuItem.setVisible(desiredVisibility);
                    updateEnabled = true;
                    break;
                case COMPLETE_MISSION:
                    doneMenuItem.setVisible(false);
                    break;
            }

            if (updateEnabled) {
                desiredEnabled = currentMessage != null;
                // The item is recoloured only when its enabled state actually changes, so repeated
                // calls don't restyle it again.
                if (doneMenuItem.isEnabled() != desiredEnabled) {
                    doneMenuItem.setEnabled(desiredEnabled);
                    colorizeMenuItem(doneMenuItem);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case com.tallevio.android.R.id.action_done:
                onDoneSelected();
                break;

            // The home button starts DispatchActivity and leaves this activity running.
            case android.R.id.home:
                startActivity(DispatchActivity.createIntent(this));
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void updateConfirmButton() {
        confirmSuccessButton.setEnabled(currentMessage != null);
    }

    /**
     * Expiry is checked first, so an expired message ends the mission from any stage. With no
     * message loaded, nothing happens. Otherwise each call moves forward one step: map, then
     * message, then completeMission.
     */
    private void onDoneSelected() {
        if (currentMessage != null && currentMessage.isStatusExpired()) {
            expireMission();
        } else if (currentMessage != null) {
            switch (state) {
                case FIND_TARGET:
                    setStage(MissionStage.READ_MESSAGE, false);
                    break;

                case READ_MESSAGE:
                    setStage(MissionStage.COMPLETE_MISSION, false);
                    break;

                case COMPLETE_MISSION:
                    completeMission();
                    break;
            }
        }
    }

    /**
     * A stored preference decides whether the user must confirm in a dialog or the mission is
     * dismissed at once.
     */
    private void onCancelSelected() {
        AppPreferences preferences = AppPreferences.getInstance(getApplicationContext());

        if (preferences.isConfirmDismissMission())
            showDismissDialog();
        else
            dismissMission();
    }

    /**
     * Fetches the message through MissionMessageFetcher and closes. Unlike abortMission and
     * onStatusChanged, it does not call endMission on the local mission state.
     */
    final void dismissMission() {
        MissionMessageFetcher.fetchMessage(getApplicationContext(), messageId);
        finish();
    }

    /**
     * Uses the fresh fetch before showing the expired screen and closing this activity.
     */
    final void expireMission() {
        // show the mission expired screen
        MissionMessageFetcher.fetchMessageFresh(getApplicationContext(), messageId);
        startActivity(MessengerScreenMissionExpiredActivity.createIntent(getApplicationContext()));
        finish();
    }

    /**
     * The recipient's first name is passed only when the recipient object exists and its data is
     * available; otherwise the aborted screen gets null.
     */
    final void abortMission() {
        // end the local mission state and show the mission aborted screen
        MissionState.from(this).endMission();

        startActivity(MessengerScreenMissionAbortedActivity.createIntent(getApplicationContext(),
                currentMessage != null && currentMessage.getRecipient() != null
                        && currentMessage.getRecipient().isDataAvailable()
                        ? currentMessage.getRecipient().getFirstName() : null));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: a pending status change is abandoned, then the
        // error box, then the large image. Only after that does it step back one stage, and from
        // the map stage it leaves the activity.
        if (statusController.hasPendingChange()) {
            statusController.destroy();
            progressOverlay.setVisibility(View.GONE);
        } else if (errorBox.getVisibility() == View.VISIBLE) {
            hideErrorBox();
        } else if (targetBigBox.getVisibility() == View.VISIBLE) {
            hideTargetBig();
        } else {
            switch (state) {
                case FIND_TARGET:
                    super.onBackPressed();
                    break;

                case READ_MESSAGE:
                    setStage(MissionStage.FIND_TARGET, true);
                    break;

                case COMPLETE_MISSION:
                    setStage(MissionStage.READ_MESSAGE, true);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resumed must be true before the calls below, because startCountdown and startRefreshing
        // check it.
        resumed = true;

        ensureMap();
        startCountdown();
        startRefreshing();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing resumed together with the stop calls means a message arriving while paused does
        // not restart the timers.
        resumed = false;
        stopCountdown();
        stopRefreshing();
    }

    /**
     * Does nothing if the stage is unchanged. Otherwise it shows exactly one of the three screens
     * and hides the cancel button on the complete stage. It picks which screen slides out, records
     * the new stage, refreshes dependent controls and timers, and animates only when the views
     * have a window. For example, going back from COMPLETE_MISSION to READ_MESSAGE slides
     * screenComplete out to the right, slides screenMessage in from the left and fades the cancel
     * button back in.
     */
    private void setStage(MissionStage value, boolean goingBack) {
        if (value != state) {
            // A null window token means the views aren't attached yet, as during onCreate, so
            // screens switch without animation.
            boolean visibleAndAnimating = errorBox.getWindowToken() != null;

            screenMap.setVisibility(MissionStage.FIND_TARGET == value ? View.VISIBLE : View.GONE);
            screenMessage.setVisibility(MissionStage.READ_MESSAGE == value ? View.VISIBLE : View.GONE);
            screenComplete.setVisibility(MissionStage.COMPLETE_MISSION == value ? View.VISIBLE : View.GONE);
            cancelMissionButton.setVisibility(MissionStage.COMPLETE_MISSION != value ? View.VISIBLE : View.GONE);

            View goingOut = null;
            View comingIn = null;

            switch (value) {
                case FIND_TARGET:
                    updateTitle();
                    comingIn = screenMap;
                    // Going forward, nothing moves into the map stage, so it appears without a
                    // slide; going back, the message screen slides out.
                    goingOut = goingBack ? screenMessage : null;
                    break;
                case READ_MESSAGE:
                    setTitle(com.tallevio.android.R.string.titleActivityMissionRead);
                    comingIn = screenMessage;
                    goingOut = goingBack ? screenComplete : screenMap;
                    if (visibleAndAnimating && goingBack) {
                        cancelMissionButton.startAnimation(fadeIn);
                    }
                    break;
                case COMPLETE_MISSION:
                    setTitle(com.tallevio.android.R.string.titleActivityMissionComplete);
                    comingIn = screenComplete;
                    // The complete stage is reached only going forward, so going back leaves
                    // goingOut null and no slide runs.
                    goingOut = goingBack ? null : screenMessage;
                    if (visibleAndAnimating) {
                        cancelMissionButton.startAnimation(fadeOut);
                    } else {
                        // With no window to fade in, the mouth widget is driven through one
                        // gesture start and end directly.
                        animatedWidget.onGestureStart();
                        animatedWidget.onGestureEnd();
                    }
                    break;
            }

            // The stage is recorded after the switch, so the calls below see the new stage.
            state = value;
            updateDoneMenuItem();
            updateConfirmButton();

            // These restarts follow the new stage. Leaving the map stage stops the countdown and
            // polling, because both stop first and then start only in FIND_TARGET.
            ensureMap();
            startCountdown();
            startRefreshing();

            // Clearing any running animations first lets a quick stage change restart the slides
            // cleanly. Going back slides right, going forward slides left.
            if (visibleAndAnimating && comingIn != null && goingOut != null) {
                comingIn.clearAnimation();
                goingOut.clearAnimation();
                goingOut.startAnimation(goingBack ? slideOutToRight : slideOutToLeft);
                comingIn.startAnimation(goingBack ? slideInFromLeft : slideInFromRight);
            }
        }
    }

    /**
     * The title is changed only in the map stage. It names the recipient once the message is
     * loaded and uses a generic title before that.
     */
    private void updateTitle() {
        if (state == MissionStage.FIND_TARGET) {
            if (currentMessage != null) {
                setTitle(getString(com.tallevio.android.R.string.titleActivityMissionMapFormat,
                        currentMessage.getRecipient().getFirstName()));
            } else {
                setTitle(com.tallevio.android.R.string.titleActivityMissionMap);
            }
        }
    }

    /**
     * Runs only until a map is obtained, and only on the map stage. If the fragment returns null,
     * later calls from onResume or setStage try again.
     */
    private void ensureMap() {
        if (map == null && state == MissionStage.FIND_TARGET) {
            map = mapFragment.getMap();

            if (map != null) {
                setupMap();
            }
        }
    }

    /**
     * Turns on the location layer and listeners, then places the camera. With both locations known
     * it fits both; with one known it centres on that one; with none it leaves the camera as is.
     * cameraPending stays true unless both were known, so a later location fix can fit them.
     */
    private void setupMap() {
        map.setMyLocationEnabled(true);
        map.setOnMyLocationChangeListener(this);
        map.setOnCameraChangeListener(this);

        Location myLocation = refreshMyLocation();

        if (myLocation != null && targetLocation != null) {
            fitCameraBounds(myLocation, targetLocation, false);
        } else if (myLocation != null || targetLocation != null) {
            moveCameraTo(myLocation != null ? myLocation : targetLocation, false);
        }

        cameraPending = myLocation == null || targetLocation == null;

        if (currentMessage != null)
            updateMarkers(false);
    }

    /**
     * Prefers the map's own current fix and caches it in myLocation. When the map has none, it
     * returns the cached value, which may also be null.
     */
    private Location refreshMyLocation() {
        Location result = null;

        if (map != null && map.isMyLocationEnabled()) {
            result = map.getMyLocation();
        }

        if (result == null) {
            result = myLocation;
        } else {
            myLocation = result;
        }

        return result;
    }

    /**
     * Centres on one location at zoom 18. If the map throws IllegalStateException because it
     * cannot take the update yet, the same update is retried through whenMapLaidOut.
     */
    private void moveCameraTo(final Location locationToFollow, boolean animate) {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(
                new LatLng(locationToFollow.getLatitude(), locationToFollow.getLongitude()), 18.0f);

        try {
            if (animate)
                map.animateCamera(update);
            else
                map.moveCamera(update);
        } catch (IllegalStateException e) {
            whenMapLaidOut(new MissionMarkerRunnable(this, animate, update));
        }
    }

    /**
     * Builds the smallest bounds holding both points, with a pixel padding from resources. A
     * bounds update with padding needs the map's laid-out size, so before layout moveCamera throws
     * IllegalStateException, and the update is then deferred to the next layout.
     */
    private void fitCameraBounds(Location location1, Location location2, boolean animate) {
        LatLng loc1 = new LatLng(location1.getLatitude(), location1.getLongitude());
        LatLng loc2 = new LatLng(location2.getLatitude(), location2.getLongitude());

        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
                LatLngBounds.builder().include(loc1).include(loc2).build(),
                getResources().getDimensionPixelSize(com.tallevio.android.R.dimen.mapMarkersPaddingToBorders));

        try {
            if (animate)
                map.animateCamera(update);
            else
                map.moveCamera(update);
        } catch (IllegalStateException e) {
            whenMapLaidOut(new MissionMarkerUpdateRunnable(this, animate, update));
        }
    }

    /**
     * Needs both a loaded message and a target location, and otherwise does nothing. It places or
     * moves the marker, which shows the recipient's name and the last-seen time. It sizes an
     * accuracy circle whose radius is the location's accuracy in metres; for example, an accuracy
     * of 25 gives a 25 m circle. Its info window is shown again after each update.
     */
    final void updateMarkers(boolean moveToFit) {
        if (currentMessage != null && targetLocation != null) {
            LatLng pos = new LatLng(targetLocation.getLatitude(), targetLocation.getLongitude());
            String title = formatLastSeen();

            if (targetMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(pos)
                        .snippet(title)
                        .icon(markerIcon)
                        .title(currentMessage.getRecipient().getFirstName());

                targetMarker = map.addMarker(markerOptions);
                targetMarker.showInfoWindow();
            } else {
                targetMarker.setSnippet(title);
                targetMarker.setPosition(pos);
                targetMarker.showInfoWindow();
            }

            if (targetLocation.hasAccuracy()) {
                if (accuracyCircle == null) {
                    CircleOptions circleOptions = new CircleOptions()
                            .center(pos)
                            .fillColor(getResources().getColor(com.tallevio.android.R.color.mapAccuracyFill))
                            .strokeColor(getResources().getColor(com.tallevio.android.R.color.mapAccuracyStroke))
                            .strokeWidth(1.0f)
                            .radius(targetLocation.getAccuracy());
                    accuracyCircle = map.addCircle(circleOptions);
                } else {
                    accuracyCircle.setCenter(pos);
                    accuracyCircle.setRadius(targetLocation.getAccuracy());
                    accuracyCircle.setVisible(true);
                }
            } else if (accuracyCircle != null) {
                accuracyCircle.setVisible(false);
            }

            Location myLocation = refreshMyLocation();

            // The camera fit happens at most once while cameraPending is set, and only when the
            // caller asks for it and our own position is known.
            if (moveToFit && myLocation != null && cameraPending) {
                cameraPending = false;
                // moveToFit is necessarily true here, so this fit is always animated.
                fitCameraBounds(targetLocation, myLocation, moveToFit);
            }
        }
    }

    /**
     * Formats the target location's timestamp relative to now, for example "5 minutes ago". It
     * requires targetLocation to be non-null.
     */
    final String formatLastSeen() {
        return DateUtils.getRelativeTimeSpanString(targetLocation.getTime()).toString();
    }

    /**
     * Hands the action to a RunOnGlobalLayout listener on the map view's tree observer, which is
     * notified on the next layout pass.
     */
    private void whenMapLaidOut(final Runnable action) {
        mapFragment.getView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new RunOnGlobalLayout(this, action));
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Caches each new fix. The first fix after the target is known fits both on screen with
     * animation, and clearing cameraPending keeps later fixes from moving the camera.
     */
    @Override
    public void onMyLocationChange(Location location) {
        myLocation = location;

        if (targetLocation != null && cameraPending) {
            cameraPending = false;
            fitCameraBounds(targetLocation, location, true);
        }

        autoPositionButton.setEnabled(targetLocation != null && myLocation != null);
    }

    /**
     * Both target images load from the same profile photo URL, each at its own pixel size.
     */
    private void showMessageDetails() {
        PublicUser recipient = currentMessage.getRecipient();
        String photoUrl = recipient.getProfileImage().getUrl();

        targetThumbnail.setImageUrl(
                photoUrl,
                getResources().getDimensionPixelSize(com.tallevio.android.R.dimen.sizeThumbnailUserItem));

        targetBigImage.setImageUrl(
                photoUrl,
                getResources().getDimensionPixelSize(com.tallevio.android.R.dimen.sizeSelfieMapMagnified));

        completeRecipientText.setText(recipient.getFirstName());
    }

    /**
     * Handles a loaded message in this order: an expired message ends the mission; a network copy
     * whose status is not delivering aborts it; anything else fills in the UI. A cached copy in
     * another status is still shown, and completeMission deals with it later. Callers that reach
     * completeMission must pass the expiry and abort checks first.
     */
    @Override
    public void onMessageReady(Message message, boolean fromNetwork) {
        currentMessage = message;
        messageFromNetwork = fromNetwork;

        //
        // Check if mission has expired
        //
        if (message.isStatusExpired()) {
            expireMission();
            return;
        }

        //
        // Check for aborted mission
        //
        boolean aborted = MessageStatus.delivering != message.getStatus();

        // Only a network copy is allowed to abort. A cached copy can be stale, so it goes on to
        // completeMission's reload path.
        if (fromNetwork && aborted) {
            abortMission();
            return;
        }

        //
        // Show details
        //
        showMessageDetails();

        // start polling the target location (map stage only)
        startRefreshing();

        bindMessageHeader();
        updateTitle();
        startCountdown();
        updateDoneMenuItem();
        updateConfirmButton();

        // After completeMission's reload, a delivering status lets completion proceed. The else
        // branch runs only when the reload is still not delivering and did not come from the
        // network, because a network copy in that state already left through abortMission above.
        if (completeRequested && !aborted) {
            // status is "delivering" after the reload requested by completeMission()
            completeRequested = false;
            completeMission();
        } else if (completeRequested) {
            completeRequested = false;
            onStatusChangeFailed(null, null, MessageStatus.delivering, MessageStatus.waitingForReview);
        }
    }

    @Override
    public void onFailure(ParseException exception) {
        // A failed normal load offers a retry; a failed reload during completion is reported as a
        // failed status change instead.
        if (!completeRequested) {
            showLoadError(exception);
        } else {
            completeRequested = false;

            // the reload requested while completing the mission failed
            onStatusChangeFailed(exception, null, MessageStatus.delivering, MessageStatus.waitingForReview);
        }

        updateDoneMenuItem();
        updateConfirmButton();
    }

    /**
     * Counts down from the message's current-status expiry in steps of one second, and only while
     * resumed on the map stage with a message loaded. For example, an expiry 90,000 ms after now
     * shows that remaining time at once and ticks each 1000 ms.
     */
    private void startCountdown() {
        stopCountdown();
        if (resumed && currentMessage != null && state == MissionStage.FIND_TARGET) {
            long millisLeft = currentMessage.getCurrentStatusExpiresAt().getTime() - new Date().getTime();

            timeRemainingText.setText(MissionTimeFormatter.formatRemainingTime(getApplicationContext(), millisLeft));
            remainingTimer = new RemainingTimeCountDownTimer(this, millisLeft, 1000L);
            remainingTimer.start();
        }
    }

    /**
     * Cancelling and clearing the field lets startCountdown always begin from a clean state.
     */
    private void stopCountdown() {
        if (remainingTimer != null) {
            remainingTimer.cancel();
            remainingTimer = null;
        }
    }

    private void bindMessageHeader() {
        headerTargetName.setText(currentMessage.getRecipient().getFirstName());
        headerSenderName.setText(currentMessage.getSender().getFirstName());
        messageBodyText.setText(currentMessage.getFormattedBody(this, true));
    }

    /**
     * Polls the recipient's location right away (delay 0) and then at a fixed rate. The rate comes
     * from remote config in seconds, so 30 becomes 30,000 ms. Timer rejects a period of zero or
     * less, so that setting must be positive.
     */
    private void startRefreshing() {
        stopRefreshing();
        if (resumed && currentMessage != null && state == MissionStage.FIND_TARGET) {
            refreshTask = new MissionTimerTask(this);
            refreshTimer.scheduleAtFixedRate(refreshTask, 0L,
                    RemoteConfig.getMissionMapLocationUpdateIntervalSec() * 1000L);
        }
    }

    /**
     * Cancels only the task and purges it from the queue; the Timer itself stays alive for the
     * next startRefreshing.
     */
    private void stopRefreshing() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
            refreshTimer.purge();
        }
    }

    /**
     * Calls the cloud function getRecipientLocation with the message id. LocationFetchContinuation
     * handles the reply or error.
     */
    final void requestRecipientLocation() {
        if (recipientLocationCall == null) {
            Map<String, String> params = new HashMap<>();
            params.put("messageId", messageId);

            recipientLocationCall = ParseCloud.<Map<String, Object>>callFunctionInBackground("getRecipientLocation", params)
                    .continueWith(new LocationFetchContinuation(this));
        }
    }

    /**
     * There are three outcomes. A delivering message is moved to waitingForReview. A message that
     * is not delivering and came from the network ends the mission. Otherwise the message is
     * reloaded, and onMessageReady finishes the decision.
     */
    private void completeMission() {
        // The overlay stays up until onStatusChangeFailed hides it or the activity finishes.
        // currentMessage must be non-null here, and both callers make sure of that.
        progressOverlay.setVisibility(View.VISIBLE);

        if (MessageStatus.delivering != currentMessage.getStatus()) {
            if (!messageFromNetwork) {
                completeRequested = true;
                messageManager.loadMessage(messageId, true);
            } else {
                abortMission();
            }
        } else {
            statusController.update(currentMessage, MessageStatus.waitingForReview);
        }
    }

    /**
     * Any open dialog is dismissed first, so at most one exists. The dialog can be cancelled with
     * back, and its cancel and dismiss listeners report to this activity.
     */
    private void showDismissDialog() {
        dismissDialog();

        LayoutInflater inflater = LayoutInflater.from(this);
        final View content = inflater.inflate(com.tallevio.android.R.layout.dialog_dismiss_mission, null);
        TextView part1 = (TextView) content.findViewById(com.tallevio.android.R.id.txtStaticPart1);
        TextView part2 = (TextView) content.findViewById(com.tallevio.android.R.id.txtStaticPart2);
        TextView part3 = (TextView) content.findViewById(com.tallevio.android.R.id.txtStaticPart3);
        final CheckBox checkBoxNeverShow = (CheckBox) content.findViewById(com.tallevio.android.R.id.checkDontShowAgain);
        Button continueButton = (Button) content.findViewById(com.tallevio.android.R.id.btnContinueMission);
        Button cancelButton = (Button) content.findViewById(com.tallevio.android.R.id.btnSorryICant);

        FontLoader.applyFont(part1, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(part2, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(part3, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(checkBoxNeverShow, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(continueButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(cancelButton, FontFace.POPPED, Typeface.NORMAL);

        continueButton.setOnClickListener(new MissionContinueListener(this));
        // The give-up listener gets the "don't show again" checkbox, so the box's state is
        // available when the user gives up.
        cancelButton.setOnClickListener(new MissionSorryICantListener(this, checkBoxNeverShow));

        dialog = new com.alertdialogpro.AlertDialogPro.Builder(this)
                .setView(content)
                .setOnCancelListener(new MissionCancelListener(this))
                .setOnDismissListener(new MissionDismissListener(this))
                .setCancelable(true)
                .create();

        // A transparent window background leaves the inflated layout to supply what is visible.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getResources().getColor(com.tallevio.android.R.color.transparent)));
        dialog.show();
    }

    /**
     * Resetting dialog to null makes onSaveInstanceState record false after any dismissal.
     */
    final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The deny button does the same as cancel, and the confirm button does the same as the done
     * action, which in the complete stage runs completeMission.
     */
    @Override
    public void onClick(View v) {
        if (v == targetThumbBox) {
            showTargetBig();
        } else if (v == targetBigBox) {
            hideTargetBig();
        } else if (v == cancelMissionButton) {
            onCancelSelected();
        } else if (v == confirmSuccessButton) {
            onDoneSelected();
        } else if (v == denySuccessButton) {
            onCancelSelected();
        } else if (v == autoPositionButton) {
            onAutoPositionClicked();
        }
    }

    /**
     * Fits both locations with animation and does nothing until both are known, just as the
     * button's enabled state shows.
     */
    private void onAutoPositionClicked() {
        if (targetLocation != null && myLocation != null) {
            fitCameraBounds(targetLocation, myLocation, true);
        }
    }

    /**
     * Animates only when the map screen has a window; otherwise the thumbnail box and large box
     * swap visibility at once.
     */
    private void showTargetBig() {
        boolean visibleAndAnimating = screenMap.getWindowToken() != null;

        if (visibleAndAnimating)
            animateTargetToBig();
        else {
            // hide thumb and show big immediately
            targetThumbBox.setVisibility(View.INVISIBLE);
            targetBigBox.setVisibility(View.VISIBLE);
        }
    }

    private void hideTargetBig() {
        boolean visibleAndAnimating = screenMap.getWindowToken() != null;

        if (visibleAndAnimating)
            animateTargetToThumb();
        else {
            // hide big and show thumb immediately
            targetThumbBox.setVisibility(View.VISIBLE);
            targetBigBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Grows the large image out of the thumbnail's spot. The large image starts at the thumbnail's
     * top-left corner, scaled so that one of its sides matches the thumbnail's. Then position and
     * scale animate to their final values while the magnify icon shrinks and the close icon grows.
     */
    private void animateTargetToBig() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        Rect thumbBounds = new Rect();
        Rect bigBounds = new Rect();
        Point globalOffset = new Point();

        // Visible bounds of the thumbnail and the big image, relative to the big image's offset
        targetThumbnail.getGlobalVisibleRect(thumbBounds);
        targetBigImage.getGlobalVisibleRect(bigBounds, globalOffset);
        thumbBounds.offset(-globalOffset.x, -globalOffset.y);
        bigBounds.offset(-globalOffset.x, -globalOffset.y);

        // Only the thumbnail image is hidden here; its box stays visible while the large view
        // animates over it.
        targetThumbnail.setVisibility(View.INVISIBLE);
        targetBigBox.setVisibility(View.VISIBLE);

        // Icon scales are reset to this animation's start values, because a cancelled run can
        // leave them halfway.
        thumbnailMagnifyIcon.setScaleX(1f);
        thumbnailMagnifyIcon.setScaleY(1f);
        bigCloseIcon.setScaleX(0f);
        bigCloseIcon.setScaleY(0f);

        // Scale from the top-left corner
        targetBigImage.setPivotX(0f);
        targetBigImage.setPivotY(0f);

        float startScale;

        // Compares the two aspect ratios to choose the matching side. For example, with a 100x100
        // thumbnail and a 600x800 image (0.75 against 1.0) the widths decide, so the start scale
        // is 100/600, about 0.167. A 800x600 image (1.33 against 1.0) would use the heights
        // instead: 100/600.
        if ((float) bigBounds.width() / bigBounds.height()
                > (float) thumbBounds.width() / thumbBounds.height()) {
            // Extend start bounds horizontally
            startScale = (float) thumbBounds.height() / bigBounds.height();
        } else {
            // Extend start bounds vertically
            startScale = (float) thumbBounds.width() / bigBounds.width();
        }

        // Animate position, scale and icons in parallel
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(targetBigImage, View.X, thumbBounds.left, bigBounds.left))
                .with(ObjectAnimator.ofFloat(targetBigImage, View.Y, thumbBounds.top, bigBounds.top))
                .with(ObjectAnimator.ofFloat(targetBigImage, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(targetBigImage, View.SCALE_Y, startScale, 1f))
                .with(ObjectAnimator.ofFloat(thumbnailMagnifyIcon, View.SCALE_X, 1f, 0f))
                .with(ObjectAnimator.ofFloat(thumbnailMagnifyIcon, View.SCALE_Y, 1f, 0f))
                .with(ObjectAnimator.ofFloat(bigCloseIcon, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(bigCloseIcon, View.SCALE_Y, 0f, 1f))
        ;
        set.setInterpolator(new DecelerateInterpolator());
        // The listener receives the final bounds of the large image.
        set.addListener(new MissionExpandAnimatorListener(this, bigBounds));
        currentAnimator = set;
        set.start();
    }

    /**
     * Reverses the zoom. Position and scale are given only end values, so ObjectAnimator starts
     * from the current values, and a cancelled expansion shrinks back from wherever it stopped.
     * Both boxes stay visible during the run, and the thumbnail comes back fully transparent.
     */
    private void animateTargetToThumb() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }

        Rect thumbBounds = new Rect();
        Rect bigBounds = new Rect();
        Point globalOffset = new Point();

        // Visible bounds of the thumbnail and the big image, relative to the big image's offset
        targetThumbnail.getGlobalVisibleRect(thumbBounds);
        targetBigImage.getGlobalVisibleRect(bigBounds, globalOffset);
        thumbBounds.offset(-globalOffset.x, -globalOffset.y);
        bigBounds.offset(-globalOffset.x, -globalOffset.y);

        targetThumbnail.setAlpha(0f);
        targetThumbnail.setVisibility(View.VISIBLE);
        targetThumbBox.setVisibility(View.VISIBLE);
        targetBigBox.setVisibility(View.VISIBLE);

        thumbnailMagnifyIcon.setScaleX(0f);
        thumbnailMagnifyIcon.setScaleY(0f);
        bigCloseIcon.setScaleX(1f);
        bigCloseIcon.setScaleY(1f);

        // Scale from the top-left corner
        targetBigImage.setPivotX(0f);
        targetBigImage.setPivotY(0f);

        float finalScale;

        // Uses the same side choice as the expansion, so the image shrinks to exactly the scale it
        // grew from.
        if ((float) bigBounds.width() / bigBounds.height()
                > (float) thumbBounds.width() / thumbBounds.height()) {
            // Extend start bounds horizontally
            finalScale = (float) thumbBounds.height() / bigBounds.height();
        } else {
            // Extend start bounds vertically
            finalScale = (float) thumbBounds.width() / bigBounds.width();
        }

        // Animate position, scale and icons in parallel
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(targetBigImage, View.X, thumbBounds.left))
                .with(ObjectAnimator.ofFloat(targetBigImage, View.Y, thumbBounds.top))
                .with(ObjectAnimator.ofFloat(targetBigImage, View.SCALE_X, finalScale))
                .with(ObjectAnimator.ofFloat(targetBigImage, View.SCALE_Y, finalScale))
                .with(ObjectAnimator.ofFloat(thumbnailMagnifyIcon, View.SCALE_X, 0f, 1f))
                .with(ObjectAnimator.ofFloat(thumbnailMagnifyIcon, View.SCALE_Y, 0f, 1f))
                .with(ObjectAnimator.ofFloat(bigCloseIcon, View.SCALE_X, 1f, 0f))
                .with(ObjectAnimator.ofFloat(bigCloseIcon, View.SCALE_Y, 1f, 0f))
        ;
        set.setInterpolator(new DecelerateInterpolator());
        // The collapse listener receives the same bounds that the expansion measured.
        set.addListener(new MissionCollapseAnimatorListener(this, bigBounds));
        currentAnimator = set;
        set.start();
    }

    /**
     * The status change succeeded, so the local mission state is ended and the activity closes.
     */
    @Override
    public void onStatusChanged(Message message, MessageStatus status, MessageStatus newStatus) {
        MissionState.from(this).endMission();
        finish();
    }

    @Override
    public void onStatusChangeFailed(ParseException parseError, Exception error, MessageStatus status, MessageStatus newStatus) {
        // The overlay from completeMission is removed before the error box is shown, so the user
        // can act again.
        progressOverlay.setVisibility(View.GONE);
        showConfirmError(parseError, error);
    }

    /**
     * Shows the load error with a retry button whose listener is tied to this activity.
     */
    private void showLoadError(ParseException exception) {
        errorView.setErrorMessage(getText(com.tallevio.android.R.string.errorCantLoadMissionDetails));
        errorView.setButtonText(getText(com.tallevio.android.R.string.retry));
        errorView.setOnButtonClickListener(new MissionRetryListener(this));
        showErrorBox();
    }

    /**
     * Shows the completion error with an OK button whose listener closes the box.
     */
    private void showConfirmError(ParseException parseError, Exception error) {
        errorView.setErrorMessage(getText(com.tallevio.android.R.string.errorConfirmMissionComplete));
        errorView.setButtonText(getText(com.tallevio.android.R.string.ok));
        errorView.setOnButtonClickListener(new MissionErrorCloseListener(this));
        showErrorBox();
    }

    private void showErrorBox() {
        // The box must be visible before errorView's window token is checked. Without a window,
        // the error view gets onGestureEnd directly instead of the slide-in.
        errorBox.setVisibility(View.VISIBLE);

        boolean visibleAndAnimating = errorView.getWindowToken() != null;

        if (visibleAndAnimating) {
            errorBox.clearAnimation();
            errorBox.startAnimation(slideInFromBottom);
        }
        else
            errorView.onGestureEnd();
    }

    /**
     * Unlike showErrorBox, it starts the slide-out without checking whether the view has a window.
     */
    final void hideErrorBox() {
        errorBox.setVisibility(View.GONE);
        errorBox.clearAnimation();
        errorBox.startAnimation(slideOutToBottom);
    }

}
