/*
 * Stores the tracking switch and the fine-tracking expiry in private SharedPreferences and turns
 * them into start and stop commands for TrackingUserPlayService. Each getInstance call builds a
 * new object over the same preferences file, so instances share state only through the
 * preferences. Tracking counts as on unless it was turned off. The mode is active while the expiry
 * written by startFineTracking lies in the future, and background otherwise. setEnabled also sends
 * a local broadcast and copies the flag to the current user.
 */
package com.tallevio.tracking;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.tallevio.RemoteConfig;
import com.tallevio.user.CurrentUser;

import java.util.Date;

public class TrackingSettings {
    /**
     * Receivers register with this filter to hear the local broadcast that setEnabled sends.
     */
    public static final IntentFilter settingChangedFilter = new IntentFilter("trackingSettingChanged");
    private final Context context;
    private final SharedPreferences prefs;
    private final LocalBroadcastManager broadcastManager;

    public static TrackingSettings getInstance(Context context) {
        return new TrackingSettings(context.getApplicationContext());
    }

    private TrackingSettings(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("trackingSetting", Context.MODE_PRIVATE);
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    public boolean isEnabled() {
        // Defaults to true, so a fresh install, or one cleared by disableTracking, counts as
        // enabled.
        return prefs.getBoolean("trackingEnabled", true);
    }

    /**
     * Change the status of the tracking according to {@code enabled}.
     * If the value changes a local broadcast is sent.
     *
     * @param enabled if the tracking should be enabled
     * @return {@code true} if the setting changed, {@code false} otherwise
     * @see #isEnabled()
     */
    public boolean setEnabled(boolean enabled) {
        // When the value is unchanged nothing happens, not even a broadcast.
        boolean changing = isEnabled() != enabled;

        if(changing) {

            // The stored mode is refreshed along with the switch, and commit writes synchronously
            // before the broadcast and the service command.
            prefs.edit().putBoolean("trackingEnabled", enabled)
                        .putBoolean("trackingActively", isFineTrackingActive())
                        .commit();

            broadcastManager.sendBroadcast(new Intent("trackingSettingChanged"));

            if(enabled) {
                startTrackingIfEnabled();
            }
            else {
                stopService();
            }

            CurrentUser user = CurrentUser.get();
            if(user != null) {
                user.setTrackingDisabled(!enabled);
                // saveEventually queues the save until the Parse backend can be reached.
                user.getParseUser().saveEventually();
            }
        }

        return changing;
    }

    /**
     * Stop any running tracking service
     */
    public void stopService() {
        TrackingUserPlayService.stopTracking(context);
    }

    public void startTrackingIfEnabled() {
        if(isEnabled()) {

            boolean activelyTracking = isActivelyTracking();
            boolean fineTrackingActive = isFineTrackingActive();

            // The stored mode is brought in line with the expiry before the start command, so
            // isActivelyTracking matches the mode being started.
            if(activelyTracking != fineTrackingActive) {
                prefs.edit().putBoolean("trackingActively", fineTrackingActive).commit();
            }

            if(fineTrackingActive) {
                TrackingUserPlayService.startActiveTracking(context);
            }
            else {
                TrackingUserPlayService.startBackgroundTracking(context);
            }


        }
    }

    /**
     * Whether the stored mode is active (fine) tracking, as long as tracking is enabled.
     */
    public boolean isActivelyTracking() {
        // Returns false whenever tracking is off, even if the stored mode says active.
        return isEnabled() && prefs.getBoolean("trackingActively", false);
    }

    /**
     * True until the stored fine tracking expiry time has passed
     */
    public boolean isFineTrackingActive() {
        // -1 means no expiry was ever stored. For example, an expiry of now plus 60000 ms keeps
        // this true for one more minute.
        long fineTrackingShouldBeDisabledAt = prefs.getLong("fineTrackingShouldBeDisabledAt", -1);
        boolean enabled = false;
        if(fineTrackingShouldBeDisabledAt != -1) {
            Date fineTrackingShouldBeDisabled = new Date(fineTrackingShouldBeDisabledAt);

            if(fineTrackingShouldBeDisabled.after(new Date())) {
                enabled = true;
            }
        }

        return enabled;
    }

    /**
     * Stop the running service and clear the stored tracking setting
     */
    public void disableTracking() {
        stopService();
        // The key is removed rather than set to false, so isEnabled reads true again afterwards.
        prefs.edit().remove("trackingEnabled").commit();
    }

    public void startFineTracking(String missionId) {
        Date now = new Date();
        // Expiry is now plus RemoteConfig's status expiry; for example, 3600000 ms gives one hour
        // of active tracking.
        Date expires = new Date(now.getTime() + RemoteConfig.getStatusExpiryMillis());
        prefs.edit()
                .putLong("fineTrackingStartedAt", now.getTime())
                .putLong("fineTrackingShouldBeDisabledAt", expires.getTime())
                .commit();

        // Sends a start command so a running service switches to the active strategy, if tracking
        // is enabled.
        startTrackingIfEnabled();
    }

    public void markConnected() {
        // Written from the service's onConnected; markDisconnected is written from
        // onConnectionFailed.
        prefs.edit().putBoolean("successfullyConnected", true).commit();
    }

    public void markDisconnected() {
        prefs.edit().putBoolean("successfullyConnected", false).commit();
    }
}
