/*
 * Started service that registers, replaces and removes fused location update requests through a
 * short-lived GoogleApiClient and then stops itself. Commands arrive as intents: start (active or
 * background), stop, location updates pushed back by Play services, and an alarm-driven forced
 * update that asks for a one-shot fix. When the client is not connected yet, the work waits in
 * pendingAction and strategy and is finished in onConnected. A pendingAction of zero is what lets
 * the service stop itself. Each new location is checked against the last one, saved to the current
 * Parse user, and pushes the forced-update alarm forward.
 */
package com.tallevio.tracking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationServices;
import com.tallevio.RemoteConfig;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.SessionHelper;

public class TrackingUserPlayService extends Service
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String ACTION_START_TRACKING = "com.tallevio.android.intent.START_TRACKING";
    private static final String ACTION_STOP_TRACKING = "com.tallevio.android.intent.STOP_TRACKING";
    private static final String ACTION_LOCATION_UPDATE_RECEIVER = "com.tallevio.android.intent.LOCATION_UPDATE";
    private static final String ACTION_ONE_SHOT_LOCATION = "com.tallevio.android.intent.LOCATION_UPDATE_ONE_SHOT";
    private static final String ACTION_SCHEDULED_FORCED_UPDATE = "com.tallevio.android.intent.SCHEDULED_FORCED_UPDATE";

    /**
     * True picks the active strategy; false or a missing extra picks the background one.
     */
    private static final String EXTRA_ACTIVE_TRACKING = "activeTracking";

    IBinder binder = new TrackingBinder(this);
    private GoogleApiClient apiClient;
    /**
     * Zero when idle; otherwise the hashCode of the start or stop action still waiting for a
     * connection, which onConnected compares against.
     */
    private int pendingAction;

    /**
     * Guards apiClient between Play services callbacks and intent handling.
     */
    private Object lock = new Object();
    /**
     * Strategy to register once the client connects; cleared after registration.
     */
    private LocationStrategy strategy;
    /**
     * Last saved fix, used to skip duplicates; it is lost when the service is recreated.
     */
    private Location lastLocation;
    /**
     * Set by a bound activity; package-visible so LocationSaveCallback can check it.
     */
    TrackingListener listener;
    /**
     * Failure kept for a listener that attaches later and reads it through getConnectionResult.
     */
    private ConnectionResult connectionResult;
    private TrackingSettings settings;


    /**
     * One instance per mode; requestLocationUpdates tells the one-shot apart from the others by
     * identity.
     */
    private final LocationStrategy backgroundStrategy = new BackgroundLocationStrategy(this);
    private final LocationStrategy activeStrategy = new ActiveLocationStrategy(this);
    private final LocationStrategy oneShotStrategy = new OneShotLocationStrategy(this);

    /**
     * Start a background location tracking, allowing the update to be performed in background
     */
    static void startBackgroundTracking(Context applicationContext) {
        // startService hands these intents to onStartCommand, and the service keeps running until
        // it stops itself.
        Intent intent = new Intent(applicationContext, TrackingUserPlayService.class);
        intent.setAction(ACTION_START_TRACKING);
        intent.putExtra(EXTRA_ACTIVE_TRACKING, false);
        applicationContext.startService(intent);
    }

    static void startActiveTracking(Context applicationContext) {
        Intent intent = new Intent(applicationContext, TrackingUserPlayService.class);
        intent.setAction(ACTION_START_TRACKING);
        intent.putExtra(EXTRA_ACTIVE_TRACKING, true);
        applicationContext.startService(intent);
    }

    /**
     * Stop also goes through startService, so the removal can finish in onConnected when no client
     * is connected yet.
     */
    static void stopTracking(Context applicationContext) {
        Intent intent = new Intent(applicationContext, TrackingUserPlayService.class);
        intent.setAction(ACTION_STOP_TRACKING);
        applicationContext.startService(intent);
    }

    private static Intent createLocationUpdateIntent(Context context) {
        Intent intent = new Intent(context, TrackingUserPlayService.class);
        intent.setAction(ACTION_LOCATION_UPDATE_RECEIVER);
        // setPackage limits the intent to this app's package.
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static Intent createOneShotIntent(Context context) {
        Intent intent = new Intent(context, TrackingUserPlayService.class);
        intent.setAction(ACTION_ONE_SHOT_LOCATION);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Active and background share this PendingIntent, so registering one replaces the other and
     * removeLocationUpdates stops both.
     */
    static PendingIntent getLocationUpdatePendingIntent(Context applicationContext) {
        // FLAG_UPDATE_CURRENT keeps the earlier PendingIntent for this request code and action, so
        // a later request or removal refers to the one already registered.
        return PendingIntent.getService(applicationContext, 61282,
                createLocationUpdateIntent(applicationContext), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent getForcedUpdatePendingIntent(Context applicationContext) {
        Intent intent = new Intent(applicationContext, TrackingUserPlayService.class);
        intent.setAction(ACTION_SCHEDULED_FORCED_UPDATE);
        intent.setPackage(applicationContext.getPackageName());
        // Each of the three PendingIntents has its own request code and action, which keeps them
        // separate.
        return PendingIntent.getService(applicationContext, 61284, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * removeLocationUpdates names only the continuous PendingIntent, so it does not touch this
     * one.
     */
    static PendingIntent getOneShotPendingIntent(Context applicationContext) {
        return PendingIntent.getService(applicationContext, 61283,
                createOneShotIntent(applicationContext), PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Check if two location could be the same
     */
    private static boolean isSameLocation(Location first, Location second) {

        // Two fixes match only when time, position, whether accuracy is present, and its value all
        // agree; a time just 1 ms later makes them different.
        if (first == second)                                return true;
        if (first.getTime() != second.getTime())            return false;
        if (first.distanceTo(second) > 0)                   return false;
        if (first.hasAccuracy() != second.hasAccuracy())    return false;
        if (first.hasAccuracy() && first.getAccuracy() != second.getAccuracy())
                                                            return false;

        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Connecting here means a client is already connecting when the first command arrives.
        settings = TrackingSettings.getInstance(this);
        connectClient();
    }

    @Override
    public void onDestroy() {
        // Cleared first so that a callback arriving during teardown finds no pending work.
        pendingAction = 0;

        synchronized (lock) {
            if(isGooglePlayAvailable() && apiClient != null) {
                if (apiClient.isConnected() || apiClient.isConnecting()) {
                    apiClient.disconnect();
                }
                apiClient = null;
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Under START_NOT_STICKY the system does not restart the service with a null intent, and
        // this dereference depends on that.
        if(ACTION_START_TRACKING.equals(intent.getAction()))  {
            LocationStrategy startStrategy;
            if(intent.getBooleanExtra(EXTRA_ACTIVE_TRACKING, false)) {
                startStrategy = activeStrategy;
            }
            else {
                startStrategy = backgroundStrategy;
            }
            startTracking(startStrategy);

        }
        else if(ACTION_STOP_TRACKING.equals(intent.getAction())) {
            stopTrackingRequest();
        }
        else if(ACTION_LOCATION_UPDATE_RECEIVER.equals(intent.getAction())
                || ACTION_ONE_SHOT_LOCATION.equals(intent.getAction()))  {
            // Google Play services pushed an update
            Bundle extras = intent.getExtras();
            // Play services puts the fix under KEY_LOCATION_CHANGED; an intent without it only
            // logs a warning.
            if(extras != null && extras.containsKey(FusedLocationProviderApi.KEY_LOCATION_CHANGED)) {
                Location location = extras.getParcelable(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
                handleLocation(location);
            }
            else {
                Log.w("SAPPTracking", "Didn't receive any location update in the receiver");
            }
        }
        else if (ACTION_SCHEDULED_FORCED_UPDATE.equals(intent.getAction())) {
            // Schedule a one shot,
            Log.i("SAPPTracking", "Force scheduled tracking action...");
            if(TrackingSettings.getInstance(this).isEnabled()) {
                // The one-shot runs only when no start or stop is waiting. Otherwise it retries
                // after one eighth of the forced interval, so 2400 s gives 2400000 / 8 = 300000
                // ms.
                if(pendingAction == 0) {
                    startTracking(oneShotStrategy);
                }
                else {
                    Log.i("SAPPTracking", "Some other operation has been performed by the user, reschedule in 5 min");
                    scheduleAlarm(System.currentTimeMillis() + RemoteConfig.getTrackingOneShotForcedAfterNoPositionSec() * 1000L / 8L);
                }
            }
            else {
                Log.i("SAPPTracking", "Tracking is not enabled (user in DND), skip");

                if(pendingAction == 0) {
                    // stopSelf(startId) stops only if no later command has started the service
                    // since.
                    stopSelf(startId);
                }
            }
        }
        else {
            if(pendingAction == 0) {
                stopSelf(startId);
            }
        }

        // Not sticky: a killed service is not restarted by the system, and the forced-update alarm
        // is what starts it again.
        return START_NOT_STICKY;
    }

    private void handleLocation(Location location) {
        CurrentUser user = CurrentUser.get();

        // If the registration is incomplete or this is not the current installation, the location
        // is not saved and tracking is stopped.
        if(user != null && user.isRegistrationComplete() && SessionHelper.isCurrentInstallation()) {
            if(lastLocation != null && isSameLocation(location, lastLocation)) {
                Log.v("SAPPTracking", "Skip duplicate location" + location);
            }
            else {
                // Each saved fix moves the forced-update alarm forward, so a one-shot is forced
                // only after a full interval with no new fix.
                lastLocation = location;
                user.setLastLocation(location);
                user.getParseUser().saveEventually(new LocationSaveCallback(this));
                scheduleNextUpdate();
            }

            if(!settings.isEnabled()) {
                settings.stopService();
            } else {
                // The requested tracking mode may differ from the one currently running
                if(settings.isFineTrackingActive() != settings.isActivelyTracking()) {
                    Log.i("SAPPTracking", String.format("Switching from %s to %s tracking after location update, fine tracking not needed anymore",
                            settings.isFineTrackingActive() ? "BACKGROUND" : "ACTIVE",
                            !settings.isFineTrackingActive() ? "BACKGROUND" : "ACTIVE"

                            ));
                    // startTrackingIfEnabled stores the new mode and sends a start command, which
                    // registers the other strategy on the shared PendingIntent.
                    settings.startTrackingIfEnabled();
                }

                // Stops only when nothing waits for a connection, since a pending start or stop
                // still needs the service.
                if(pendingAction == 0) {
                    stopSelf();
                }
            }
        }
        else {
            Log.i("SAPPTracking", "The device is not the current active " +
                    "installation of the user has some missing data, terminating tracking");
            settings.stopService();
        }
    }

    private void scheduleNextUpdate() {
        // Now plus the forced interval in ms; 1000L keeps the product in long arithmetic, so 3600
        // s becomes 3600000 ms.
        long time = System.currentTimeMillis() + RemoteConfig.getTrackingOneShotForcedAfterNoPositionSec() * 1000L;
        scheduleAlarm(time);
    }

    private void scheduleAlarm(long time) {
        PendingIntent pendingIntent = getForcedUpdatePendingIntent(this);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time, and setting the same PendingIntent
        // replaces the earlier alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }

    private boolean isGooglePlayAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    private void startTracking(LocationStrategy strategy) {

        CurrentUser user = CurrentUser.get();
        if(user != null && user.isRegistrationComplete() && SessionHelper.isCurrentInstallation()) {
            // Marked before connecting so that onConnected knows to register strategy.
            pendingAction = ACTION_START_TRACKING.hashCode();
            this.strategy = strategy;

            buildApiClientIfNeeded();
            boolean googlePlay = isGooglePlayAvailable();

            synchronized (lock) {

                // Already connected: register now, release the client and stop. Play services keep
                // delivering to the PendingIntent without this service running.
                if(googlePlay && apiClient.isConnected()) {
                    requestLocationUpdates(apiClient, strategy);
                    pendingAction = 0;
                    this.strategy = null;
                    apiClient.disconnect();
                    apiClient = null;
                    stopSelf();
                }
                else if (!apiClient.isConnected() || !apiClient.isConnecting()){
                    apiClient.connect();
                }

            }
        }
        else {
            // An incomplete registration or another logged-in device means nothing is registered.
            Log.w("SAPPTracking", "Not tracking Somebody user: user didn't completed the registration OR another device logged in");
            stopSelf();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Records the success, clears any stored failure and tells an attached listener before the
        // pending work runs.
        settings.markConnected();
        connectionResult = null;

        if(listener != null) {
            listener.onTrackingConnected();
        }

        // These locals shadow the fields, so the checks below use the values read here, while the
        // field writes go through this.
        int pendingAction = this.pendingAction;
        // Snapshot the pending action and strategy before entering the lock
        LocationStrategy strategy = this.strategy;

        synchronized (lock) {

            if(pendingAction == ACTION_START_TRACKING.hashCode() && strategy != null) {
                if(apiClient != null && apiClient.isConnected()) {
                    // The last known fix, if there is one, is saved before registering, so a
                    // position exists without waiting for the first update.
                    Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

                    if(location != null) {
                        handleLocation(location);
                    }
                    requestLocationUpdates(apiClient, strategy);
                    this.pendingAction = 0;
                    this.strategy = null;
                    apiClient.disconnect();
                    stopSelf();
                }
                else {
                    // Not connected after all, so connect again and wait for another onConnected.
                    buildApiClientIfNeeded();
                    apiClient.connect();
                }
            }
            else if (pendingAction == ACTION_STOP_TRACKING.hashCode()) {
                if(apiClient != null && apiClient.isConnected()) {
                    // Removing the shared PendingIntent stops both active and background updates.
                    removeLocationUpdates(apiClient);
                    this.pendingAction = 0;
                    this.strategy = null;
                    apiClient.disconnect();
                    stopSelf();
                }
                else {
                    buildApiClientIfNeeded();
                    apiClient.connect();
                }
            }

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        synchronized (lock) {
            // The suspended client is let go, so it stops reconnecting and holding these callbacks.
            if (apiClient != null) {
                apiClient.disconnect();
            }
            apiClient = null;
            // Reconnects only after a lost network while work is pending; any other suspension
            // stops the service.
            if(cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST && pendingAction != 0) {
                connectClient();
            }
            else {
                Log.w("SAPPTracking", "Stopping the tracking service due to Google API connection suspended");
                stopSelf();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        settings.markDisconnected();

        if(connectionResult.hasResolution()) {
            Log.w("SAPPTracking", "Google Play service connection failed (would have "
                    + "resolution): " + connectionResult.getErrorCode());
        }
        else {
            Log.w("SAPPTracking", "Google Play service connection failed (no resolution): "
                    + connectionResult.getErrorCode());
        }

        // With no listener the result is stored for getConnectionResult, which the activity's
        // bindTracking reads.
        if(listener != null) {
            listener.onConnectionFailed(connectionResult);
        }
        else {
            this.connectionResult = connectionResult;
        }

        stopSelf();
    }

    public void connectClient() {
        synchronized (lock) {
            // Nulling first makes buildApiClientIfNeeded build a new client on every call.
            apiClient = null;
            buildApiClientIfNeeded();
            apiClient.connect();
        }
    }

    private void requestLocationUpdates(GoogleApiClient apiClient, LocationStrategy strategy) {
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient,
                strategy.createLocationRequest(), strategy.getPendingIntent(this));

        // A one-shot registration is followed by a start command, so the active or background
        // request is registered again next.
        if(strategy == oneShotStrategy) {
            TrackingSettings.getInstance(this).startTrackingIfEnabled();
        }
    }

    private void removeLocationUpdates(GoogleApiClient apiClient) {
        // Only the continuous PendingIntent is removed; a one-shot request ends by itself after
        // its single update.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, getLocationUpdatePendingIntent(this));
    }

    private void stopTrackingRequest() {
        pendingAction = ACTION_STOP_TRACKING.hashCode();
        boolean googlePlay = isGooglePlayAvailable();

        synchronized (lock) {

            // A connected client removes the updates now and stops; otherwise the client connects
            // and onConnected finishes the removal.
            if(googlePlay && apiClient != null && apiClient.isConnected()) {
                removeLocationUpdates(apiClient);
                pendingAction = 0;
                apiClient.disconnect();
                apiClient = null;
                stopSelf();
            }
            else {
                buildApiClientIfNeeded();
                apiClient.connect();
            }
        }
    }

    private void buildApiClientIfNeeded() {
        synchronized (lock) {
            if(apiClient == null) {
                // This service acts as both the connection callback and the failure listener.
                GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this, this, this);

                apiClient = builder.addApi(LocationServices.API).build();
            }
        }
    }

    public static Intent getServiceIntent(Context context) {
        return new Intent(context, TrackingUserPlayService.class);
    }

    public void setListener(TrackingListener listener) {
        this.listener = listener;
    }

    public ConnectionResult getConnectionResult() {
        return connectionResult;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returns true only when the request went out; with no connected client, the caller can try
     * again on a later connection.
     */
    public boolean requestOneShotIfConnected() {
        boolean done = false;
        synchronized (lock) {
            if(apiClient != null && apiClient.isConnected()) {
                requestLocationUpdates(apiClient, oneShotStrategy);
                done = true;
            }
        }
        return done;
    }
}
