/*
 * Home screen for a user on a mission. It loads the mission's active message, shows the time left
 * on its status and ties the do-not-disturb switch to the tracking setting. From it the user goes
 * to the mission, the waiting screen, the expired or opted-out screen, or DispatchActivity.
 * onCreate stops early unless the current user is on a mission with an active message id, then
 * loads that message; onMessageReady stores it as currentMessage, which startCountdown,
 * refreshState and showOptedOut read. onResume rechecks the mission and registers receivers until
 * onPause, while the profile listener lasts from onCreate to onDestroy.
 */
package com.tallevio.mission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.tallevio.BaseActivity;
import com.tallevio.DispatchActivity;
import com.tallevio.HowToActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.message.Message;
import com.tallevio.message.MessageStatus;
import com.tallevio.tracking.TrackingSettings;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.ProfileEditActivity;
import com.tallevio.user.ProfileRefresher;
import com.tallevio.user.UserChangeListener;
import com.tallevio.widget.DNDStatusListener;
import com.tallevio.widget.DNDSwitchWidget;

import java.util.Date;

public class MissionHomepageActivity extends BaseActivity implements View.OnClickListener, MessageLoadCallback, DNDStatusListener {

    private MissionState missionState;
    private MessageLoaderManager messageLoader;

    private TextView statusTooltipText;
    private TextView statusLabel;
    TextView timeRemainingText;
    private Button checkMissionButton;
    private Button howItWorksButton;
    private DNDSwitchWidget dndSwitch;
    private View progressView;

    private TrackingSettings trackingController;

    /**
     * Set by onMessageReady and null until the first load completes. While null, startCountdown
     * does nothing and refreshState treats the message as not delivering.
     */
    private Message currentMessage;

    /**
     * The id whose message is loaded; checkActiveMission replaces it when MissionState's active id
     * changes.
     */
    private String messageId;

    private CountDownTimer countdownTimer;
    /**
     * True between onResume and onPause. A message that loads while paused starts its countdown
     * only on the next onResume.
     */
    private boolean isResumed;


    private BroadcastReceiver trackingSettingReceiver = new HomepageTrackingReceiver(this);

    private final UserChangeListener userChangeListener = new HomepageUserChangeListener(this);
    private final BroadcastReceiver missionStateReceiver = new MissionStateReceiver(this);

    public static Intent createIntent(Context source) {
        return new Intent(source, MissionHomepageActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CurrentUser currentUser = CurrentUser.get();
        // With no user, or a user not on a mission, the screen hands off to DispatchActivity
        // before any state is read.
        if (currentUser == null || !currentUser.isOnMission(this)) {
            startActivity(DispatchActivity.createIntent(this));
            finish();
            return;
        }

        missionState = MissionState.from(this);

        messageId = missionState.getActiveMessageId();
        // Called before setContentView and before messageLoader exists. messageId was just read
        // from the same MissionState, so the ids match and no load is attempted here; a null id or
        // no mission means dispatch and finish.
        if (!checkActiveMission()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_somebody_on_mission);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getToolbar().setNavigationContentDescription(R.string.actionUserProfile);

        loadSelfieIcon();

        bindViews();

        checkMissionButton.setOnClickListener(this);
        howItWorksButton.setOnClickListener(this);

        trackingController = TrackingSettings.getInstance(this);
        // Tracking starts only on a first creation, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            trackingController.startTrackingIfEnabled();
        }
        dndSwitch.setOnDNDStatusChangeListener(this);
        // The spinner stays visible until onMessageReady or onFailure hides it.
        setProgressVisible(true);

        // Paired with the unregister call in onDestroy.
        ProfileRefresher.register(this, userChangeListener);

        messageLoader = MessageLoaderManager.create(this, this);
        messageLoader.loadMessage(messageId);
    }

    @Override
    protected boolean requiresTracking() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // The switch is synced on every resume, so a location change made while the screen was
        // paused is picked up.
        syncDndSwitch();

        // Go to expired layout
        if (currentMessage != null && currentMessage.isStatusExpired()) {
            finishWithExpired();
        } else {
            // An expired message leaves without registering any receiver. Otherwise the mission is
            // rechecked before routing, and if it is gone the screen finishes here.
            if (!checkActiveMission()) {
                finish();
                return;
            }

            refreshState();
            startCountdown();

            // Receivers are registered only after the checks pass, and onPause unregisters both of
            // them.
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(trackingSettingReceiver, TrackingSettings.settingChangedFilter);

            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(missionStateReceiver, MissionState.startedFilter);

            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(missionStateReceiver, MissionState.deliveryFilter);

            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(missionStateReceiver, MissionState.stoppedFilter);
        }
    }

    /**
     * Returns false after starting DispatchActivity when no mission or active message id exists.
     * When the active id changed, it switches messageId and reloads.
     */
    final boolean checkActiveMission() {

        // Example: with previousId "a" and MissionState returning "b", messageId becomes "b" and a
        // reload is requested with true. If both are "a", nothing is loaded.
        String previousId = messageId;
        String currentId = missionState.getActiveMessageId();

        if (missionState.isInMission() && currentId != null) {
            if (!currentId.equals(previousId)) {
                messageId = currentId;
                messageLoader.loadMessage(currentId, true);
            }
        } else {
            startActivity(DispatchActivity.createIntent(this));
            return false;
        }
        return true;
    }

    /**
     * Package-private and final, so other classes in this package can call it. An ended mission
     * goes to the opted-out screen when an rdd notification id is stored, and to the expired
     * screen otherwise.
     */
    final void refreshState() {
        if (!isFinishing()) {
            if (!missionState.isInMission()) {
                String rddNotificationId = missionState.getDeliveryRddNotificationId();

                if (rddNotificationId != null) {
                    showOptedOut(rddNotificationId);
                } else {
                    finishWithExpired();
                }
            } else {
                // Reloads only when the message's delivering status disagrees with the local
                // delivery flag and no load is in flight.
                boolean messageDelivering = (currentMessage != null && currentMessage.getStatus() == MessageStatus.delivering);
                boolean isInDelivery = missionState.isInDelivery();

                // The tooltip follows the local delivery flag, even before a reload brings the
                // message in line with it.
                statusTooltipText.setText(isInDelivery ? R.string.imOnAMission : R.string.imWaitingToBeSomebody);
                if (messageDelivering != isInDelivery && !messageLoader.isLoading()) {
                    messageLoader.loadMessage(messageId, true);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        cancelCountdown();

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(trackingSettingReceiver);


        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(missionStateReceiver);
    }

    /**
     * Restarts from the message's current status expiry, cancelling first so at most one timer
     * runs. Example: an expiry 2 minutes ahead gives millisUntilFinished 120000, which is shown
     * immediately, and a timer built with 120000 and 1000L.
     */
    private void startCountdown() {
        cancelCountdown();
        if (isResumed && currentMessage != null) {
            long millisUntilFinished = currentMessage.getCurrentStatusExpiresAt().getTime() - (new Date()).getTime();

            timeRemainingText.setText(MissionTimeFormatter.formatRemainingTime(getApplicationContext(), millisUntilFinished));
            countdownTimer = new MissionCountdownTimer(this, millisUntilFinished, 1000L);
            countdownTimer.start();
        }
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProfileRefresher.unregister(this, userChangeListener);
    }

    /**
     * Stops mission broadcasts, refetches the message fresh, opens the expired screen on its
     * parent stack and finishes. Package-private, so other classes in this package can call it.
     */
    final void finishWithExpired() {
        // Don't listen for updates
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(missionStateReceiver);

        MissionMessageFetcher.fetchMessageFresh(getApplicationContext(), messageId);

        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(MessengerScreenMissionExpiredActivity.createIntent(this))
                .startActivities();

        finish();
    }

    /**
     * Prefers the loaded message's recipient first name, and falls back to the name stored in
     * MissionState when no message or recipient is loaded.
     */
    private void showOptedOut(String rddNotificationId) {
        String recipientName = (currentMessage != null && currentMessage.getRecipient() != null) ?
                            currentMessage.getRecipient().getFirstName() : missionState.getActiveRecipientName();

        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(MessengerScreenRecipientOptedOutActivity.createIntent(this, rddNotificationId, recipientName))
                .startActivities();

        // Start fresh after
        finish();
    }

    private void bindViews() {
        statusTooltipText = (TextView)findViewById(R.id.txtOnAMissionTooltip);
        timeRemainingText = (TextView)findViewById(R.id.txtTimeRemaining);
        checkMissionButton = (Button)findViewById(R.id.btnCheckMission);
        dndSwitch = (DNDSwitchWidget)findViewById(R.id.dndSwitch);
        howItWorksButton = (Button)findViewById(R.id.btnHowItWorks);
        statusLabel = (TextView)findViewById(R.id.txtStatusLabel);
        progressView = findViewById(R.id.progress);

        TextView timeRemainingSubtextLabel = (TextView)findViewById(R.id.txtTimeRemainingSubtext);

        FontLoader.applyFont(statusTooltipText, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(timeRemainingText, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(timeRemainingSubtextLabel, FontFace.VAUD, Typeface.NORMAL);

        FontLoader.applyFont(checkMissionButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(howItWorksButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(statusLabel, FontFace.POPPED, Typeface.NORMAL);

        // Underline
        int paintFlags = howItWorksButton.getPaintFlags();
        // The OR keeps the existing paint flags and only adds underline.
        paintFlags |= Paint.UNDERLINE_TEXT_FLAG;
        howItWorksButton.setPaintFlags(paintFlags);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up navigation opens profile editing, matching the toolbar content description
                // set in onCreate; this screen stays on the back stack.
                startActivity(new Intent(this, ProfileEditActivity.class));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * During a delivery the mission screen receives messageId. While waiting, the waiting screen
     * opens with no extras, so it takes its ids from MissionState itself.
     */
    private void openMissionOrWait() {
        if (!missionState.isInMission()) {
            finishWithExpired();
        } else if (missionState.isInDelivery()) {
            startActivity(MissionActivity.newIntent(this, messageId));
        } else {
            startActivity(MessengerScreenWaitOptInActivity.createIntent(this));
        }
    }

    private void openHowTo() {
        startActivity(HowToActivity.createIntent(this));
    }

    final void syncDndSwitch() {
        // The switch ends up enabled only when the setting is on and checkLocationEnabled(true)
        // returns true. When the setting is off, the location check is skipped.
        boolean wantsTracking = trackingController.isEnabled();
        dndSwitch.setTrackingEnabled(wantsTracking);
        if (wantsTracking) {
            boolean enabledLocationServices = checkLocationEnabled(true);
            dndSwitch.setTrackingEnabled(enabledLocationServices);
        }
    }

    @Override
    public void onDndStatusChanged(boolean enabled) {
        boolean wasEnabled = trackingController.isEnabled();
        trackingController.setEnabled(enabled);

        // Only an on-to-off change calls showIfNeeded, where wasEnabled is true and enabled is
        // false. Turning the switch on, or reporting the same value again, only stores the
        // setting.
        if (wasEnabled != enabled && !enabled) {
            dndSwitch.showIfNeeded();
        }
    }

    @Override
    public void onClick(View view) {

        if (view == checkMissionButton) {
            openMissionOrWait();
        } else if (view == howItWorksButton) {
            openHowTo();
        }
    }

    @Override
    public void onMessageReady(Message result, boolean fromNetwork) {
        // An expired status leaves at once. If the screen is paused, it keeps the message and
        // starts the countdown on the next onResume.
        setProgressVisible(false);
        currentMessage = result;

        if (currentMessage.isStatusExpired()) {
            finishWithExpired();
        } else if (isResumed) {
            startCountdown();
        }
    }

    @Override
    public void onFailure(ParseException exception) {
        setProgressVisible(false);
        switch (exception.getCode()) {

            // A missing message ends the mission locally and returns to DispatchActivity. Other
            // failures only show a toast, leaving the screen open with the spinner hidden and no
            // countdown.
            case ParseException.OBJECT_NOT_FOUND:
                missionState.endMission();
                CustomToast.make(this, R.string.toastErrorMessageDoNotExistAnymore, Toast.LENGTH_LONG).show();

                startActivity(DispatchActivity.createIntent(this));
                finish();

                break;

            default:
                CustomToast.make(this, R.string.errotToastFailedLoadMissionDetails, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
