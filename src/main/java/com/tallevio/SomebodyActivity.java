/*
 * Main screen for a registered user who is not in a mission. onCreate sends any other user to
 * DispatchActivity, then wires four buttons, a do-not-disturb switch bound to TrackingSettings,
 * and a loader (id 2223) whose count drives the notification badge. onResume rechecks the mission
 * state, reloads the selfie icon and the notification count, and registers local broadcast
 * receivers and a profile listener, all of which onPause unregisters.
 */
package com.tallevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.Session;
import com.parse.ParseFacebookUtils;
import com.squareup.picasso.Target;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.message.Message;
import com.tallevio.message.OutboxActivity;
import com.tallevio.message.PickFloatingActivity;
import com.tallevio.mission.MissionState;
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.notification.ParseNotification;
import com.tallevio.tracking.TrackingSettings;
import com.tallevio.user.AccountSyncManager;
import com.tallevio.user.AccountType;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.ProfileEditActivity;
import com.tallevio.user.ProfileRefresher;
import com.tallevio.user.UserChangeListener;
import com.tallevio.widget.DNDStatusListener;
import com.tallevio.widget.DNDSwitchWidget;

public class SomebodyActivity extends BaseActivity implements View.OnClickListener,
        DNDStatusListener {
    private Button composeButton;
    private Button floatingButton;
    private Button outboxButton;
    private Button howItWorksButton;
    private TextView statusLabel;
    private DNDSwitchWidget dndSwitch;

    private TrackingSettings trackingSettings;
    /**
     * Registered in onResume for tracking setting changes and removed in onPause.
     */
    private BroadcastReceiver trackingReceiver = new RefreshReceiver(this);

    private BroadcastReceiver notificationReceiver = new ReloadReceiver(this);

    private final UserChangeListener userListener = new ActivityTask(this);

    /**
     * One receiver serves both the mission-started and the delivery filters.
     */
    private final BroadcastReceiver missionReceiver = new FinishReceiver(this);

    // /////////////////////////////
    // Notifications
    // /////////////////////////////

    private final NotificationCountLoaderCallbacks loaderCallbacks = new NotificationCountLoaderCallbacks(
            this);
    /**
     * Null until onCreateOptionsMenu runs; updateBadge returns early until then.
     */
    MenuItem notificationsItem;
    /**
     * Kept so the previous badge load can be cancelled before another one starts.
     */
    Target notificationIconTarget;
    private int pendingCount;

    public static Intent createIntent(Context context) {
        return new Intent(context, SomebodyActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CurrentUser user = CurrentUser.get();
        // BaseActivity.onCreate has already run at this point and may have called onSessionReady,
        // so syncAccountData can run before this check. Returning skips all view setup.
        if (user == null || !user.isRegistrationComplete()) {
            startActivity(DispatchActivity.createIntent(this));
            finish();
            return;
        } else if (redirectIfNeeded())
            // check user status
            finish();
        else {
            // The layout must be set before initViews() looks up the views and before the
            // toolbar calls that follow rely on the toolbar.
            setContentView(R.layout.activity_somebody);

            // gives access to the ActionBar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Describes the navigation button, which onOptionsItemSelected maps to the profile
            // editor.
            getToolbar().setNavigationContentDescription(R.string.actionUserProfile);

            initViews();

            // clicks
            composeButton.setOnClickListener(this);
            floatingButton.setOnClickListener(this);
            outboxButton.setOnClickListener(this);
            howItWorksButton.setOnClickListener(this);

            trackingSettings = TrackingSettings.getInstance(this);
            // Only on a fresh start, so a configuration change does not restart tracking.
            if (savedInstanceState == null)
                trackingSettings.startTrackingIfEnabled();

            dndSwitch.setOnDNDStatusChangeListener(this);

            // The same id 2223 is looked up by restartLoader and by the notifications menu action,
            // so initLoader must run first.
            getLoaderManager().initLoader(2223, null, loaderCallbacks);
            // After recreation the loader may hold an older count; marking its content changed
            // makes it reload.
            if (savedInstanceState != null)
                getLoaderManager().getLoader(2223).onContentChanged();

            // Shows the how-to screen on a fresh start unless it has already been seen.
            if (savedInstanceState == null && !HowToActivity.isHowToShown(this))
                startActivity(HowToActivity.createIntent(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs before the redirect check, so trackingSettings and dndSwitch must already have been
        // set in onCreate.
        refreshDndState();

        // A mission may have started while the activity was paused.
        if (redirectIfNeeded())
            // user might have a mission
            finish();
        else {
            loadSelfieIcon();
            restartLoader();

            ProfileRefresher.register(this, userListener);

            // LocalBroadcastManager delivers only within this process.
            LocalBroadcastManager manager = LocalBroadcastManager
                    .getInstance(this);
            manager.registerReceiver(notificationReceiver,
                    ParseNotification.changeFilter);
            manager.registerReceiver(trackingReceiver,
                    TrackingSettings.settingChangedFilter);
            // Registering one receiver twice adds both filters; the single unregisterReceiver call
            // in onPause removes both.
            manager.registerReceiver(missionReceiver,
                    MissionState.startedFilter);
            manager.registerReceiver(missionReceiver,
                    MissionState.deliveryFilter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ProfileRefresher.unregister(this, userListener);

        LocalBroadcastManager manager = LocalBroadcastManager
                .getInstance(this);
        manager.unregisterReceiver(trackingReceiver);
        manager.unregisterReceiver(missionReceiver);
        manager.unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        composeButton = (Button) findViewById(R.id.btnCompose);
        floatingButton = (Button) findViewById(R.id.btnFloating);
        outboxButton = (Button) findViewById(R.id.btnOutbox);
        howItWorksButton = (Button) findViewById(R.id.btnHowItWorks);
        statusLabel = (TextView) findViewById(R.id.txtStatusLabel);
        dndSwitch = (DNDSwitchWidget) findViewById(R.id.dndSwitch);

        // All four buttons and the status label use the same face.
        FontLoader.applyFont(composeButton, FontFace.POPPED,
                Typeface.NORMAL);
        FontLoader.applyFont(floatingButton, FontFace.POPPED,
                Typeface.NORMAL);
        FontLoader.applyFont(outboxButton, FontFace.POPPED,
                Typeface.NORMAL);
        FontLoader.applyFont(howItWorksButton, FontFace.POPPED,
                Typeface.NORMAL);
        FontLoader.applyFont(statusLabel, FontFace.POPPED,
                Typeface.NORMAL);

        // Set paint flags to underline button title
        howItWorksButton.setPaintFlags(howItWorksButton.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_somebody, menu);

        notificationsItem = menu.findItem(R.id.action_notifications);
        // Applies any count that arrived before the menu existed.
        updateBadge();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_notifications:
                startActivity(NotificationActionsActivity
                        .createIntent(this));
                // Forces a recount, since viewing notifications may change the pending number.
                getLoaderManager().getLoader(2223).onContentChanged();
                break;
            // The Up/home button opens the profile editor instead of navigating back.
            case android.R.id.home:
                startActivity(new Intent(this, ProfileEditActivity.class));
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    protected boolean requiresTracking() {
        return true;
    }

    final boolean redirectIfNeeded() {
        // if the user is in a mission, redirect through the dispatch activity
        MissionState state = MissionState.from(this);
        // Returning true only starts DispatchActivity; each caller finishes this activity itself.
        if (state.isInMission()) {
            startActivity(DispatchActivity.createIntent(this));
            return true;
        } else
            return false;
    }

    private void openCompose() {
        Intent presentComposeIntent = Message
                .createComposeIntent(this);
        startActivity(presentComposeIntent);
    }

    private void openFloating() {
        Intent pickFloatingIntent = PickFloatingActivity.newIntent(
                this);
        startActivity(pickFloatingIntent);
    }

    private void openOutbox() {
        startActivity(OutboxActivity.createIntent(this));
    }

    private void openHowTo() {
        startActivity(HowToActivity.createIntent(this));
    }

    // ///////////////////////////////////
    // DND Status Widget
    // ///////////////////////////////////

    final void refreshDndState() {
        // when app comes to foreground, make sure correct setting is displayed in DND widget
        boolean isEnabled = trackingSettings.isEnabled();
        // Shows the stored setting first, then, if it is enabled, replaces it with the result of
        // checkLocationEnabled(true), so the switch can read off while the stored setting stays
        // on.
        dndSwitch.setTrackingEnabled(isEnabled);
        if (isEnabled) {
            // if it's enabled then check that location is also enabled
            isEnabled = checkLocationEnabled(true);
            dndSwitch.setTrackingEnabled(isEnabled);
        }
    }

    @Override
    public void onDndStatusChanged(boolean checked) {
        boolean wasEnabled = trackingSettings.isEnabled();
        trackingSettings.setEnabled(checked);
        // Only an on-to-off change calls showIfNeeded: wasEnabled true with checked false shows
        // it, while false to false, or any change to on, does not.
        if (wasEnabled != checked && !checked)
            dndSwitch.showIfNeeded();
    }

    @Override
    public void onClick(View view) {
        // Compared by identity against the views found in initViews.
        if (view == composeButton) {
            openCompose();
        } else if (view == floatingButton) {
            openFloating();
        } else if (view == outboxButton) {
            openOutbox();
        } else if (view == howItWorksButton) {
            openHowTo();
        }
    }

    // //////////////////////////////////
    // ACCOUNT MANAGEMENT
    // //////////////////////////////////
    @Override
    protected void onSessionReady() {
        // Runs only when BaseActivity.onCreate saw no saved state and a valid session.
        super.onSessionReady();

        syncAccountData();
    }

    /*
     * Keeps the account's Facebook data and account type in line with the way
     * the user signed up.
     */
    protected void syncAccountData() {
        CurrentUser user = CurrentUser.get();
        // For a user linked to Facebook whose stored id or name is missing, fetch them in the
        // background with the current Facebook session, or stop if there is none.
        if (user != null && user.isFacebookLinked()
                && (TextUtils.isEmpty(user.getFacebookId())
                || TextUtils.isEmpty(user.getFacebookName()))) {
            Session facebookSession = ParseFacebookUtils.getSession();
            if (null == facebookSession) {
                // The early return skips only the account-type step, which needs an unlinked user
                // anyway.
                Log.w("SAAPFacebook",
                        "User is facebook user but facebook session is null");
                return;
            }
            Log.d("SAAPFacebook",
                    "Syncing facebook data to account in background");
            AccountSyncManager.newFacebookSyncRequest(this, facebookSession, user)
                    .executeAsync();
        } else if (user != null
                && !user.isFacebookLinked()
                && (!TextUtils.isEmpty(user.getFacebookId()) || !TextUtils
                .isEmpty(user.getFacebookName())))
            AccountSyncManager.clearFacebookData(user);
        // Independent of the branches above: an unlinked user whose type is still unknown is
        // marked native_, and saveEventually queues the save until the server can be reached.
        if (user != null
                && !user.isFacebookLinked()
                && AccountType.unknown.equals(user.getAccountType())) {
            user.setAccountType(AccountType.native_);
            user.getParseUser().saveEventually();
        }
    }

    // //////////////////////////////
    // BADGE

    final void restartLoader() {
        // Assumes onCreate created loader 2223, since getLoader returns null otherwise.
        getLoaderManager().getLoader(2223).onContentChanged();
    }

    /**
     * Stores the latest pending count and redraws the badge.
     */
    void setPendingCount(int count) {
        pendingCount = count;
        updateBadge();
    }

    final void refreshBadge() {
        updateBadge();
    }

    private void updateBadge() {
        if (notificationsItem == null)
            // it hasn't been created yet: updateBadge() will be
            // called from onCreateOptionsMenu and we'll update then
            return;
        // Counts above MAX_COUNT are capped: 150 pending shows as 99.
        final int MAX_COUNT = 99;
        // Cancels an older request so that a late bitmap cannot overwrite the current badge.
        if (null != notificationIconTarget)
            App.getPicasso(this).cancelRequest(notificationIconTarget);

        // Zero or less shows the plain green icon without going through Picasso.
        if (pendingCount > 0) {
            notificationIconTarget = new IconTarget(this);
            int displayCount = pendingCount > MAX_COUNT ? MAX_COUNT
                    : pendingCount;
            // The red icon is passed through BadgeTransformation with the capped count and
            // delivered to IconTarget.
            App.getPicasso(this)
                    .load(R.drawable.ic_menu_notification_red)
                    .transform(new BadgeTransformation(this,
                            displayCount)).into(notificationIconTarget);
        } else
            notificationsItem
                    .setIcon(R.drawable.ic_menu_notification_green);
    }
}
