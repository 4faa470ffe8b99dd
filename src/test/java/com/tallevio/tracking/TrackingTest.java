/*
 * Exercises location tracking against a test server. Fixes injected through the shadow location
 * manager reach the tracking service, whose commands the app starts as services and
 * runTrackingService replays in order. fix delivers a location and then runs whatever commands it
 * produced, so a test can wait for the user's lastLocation to change on the server. The tests also
 * cover turning tracking off, restarting it at boot, the dialog shown when location providers are
 * off, and the device-changed screen opened when the server names another installation.
 */
package com.tallevio.tracking;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.CompoundButton;

import com.parse.ParseUser;
import com.tallevio.DeviceChangedScreenActivity;
import com.tallevio.HowToActivity;
import com.tallevio.ServerTest;
import com.tallevio.SomebodyActivity;
import com.tallevio.TestApp;
import com.tallevio.android.R;
import com.tallevio.mission.MissionState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** Hands the tracking service the commands the app sent it, in order, as the system does. */
    private void runTrackingService() {
        // Drains the queue of started services; idling after each command lets work it posted
        // queue further commands, which the same loop then hands over.
        for (Intent command; (command = shadowOf(app).getNextStartedService()) != null; ) {
            ((TestApp) app).trackingService.onStartCommand(command, 0, 0);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The device's location providers get a new fix at the given place. */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy and time are set as a real fix would carry them.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
        // Idling delivers the fix to the registered location listeners before the service commands
        // they started are replayed.
        shadowOf(getMainLooper()).idle();
        runTrackingService();
    }

    private static double serverLatitude(ParseUser user) throws Exception {
        JSONObject point = rest("GET", "/users/" + user.getObjectId(), null).optJSONObject("lastLocation");
        // Returns 0 when the user has no lastLocation yet, so a wait for 46.5 keeps polling until
        // the fix arrives.
        return point == null ? 0 : point.getDouble("latitude");
    }

    private void setLocationOn(boolean on) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    @Test
    public void fixesReachTheUserOnTheServerUntilDoNotDisturbIsOn() throws Exception {
        ParseUser user = logInNewUser(onboardedUser());
        TrackingSettings settings = TrackingSettings.getInstance(app);
        // Off, then on; the commands these calls queue are replayed just below, before the first
        // fix.
        settings.setEnabled(false);
        settings.setEnabled(true);
        runTrackingService();

        fix(46.5, 6.6);
        waitFor(() -> serverLatitude(user) == 46.5);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // After a fix has been sent, the next scheduled alarm is of the RTC_WAKEUP type.
        assertEquals(AlarmManager.RTC_WAKEUP, shadowOf(alarms).getNextScheduledAlarm().type);

        settings.setEnabled(false);
        runTrackingService();
        fix(47.5, 7.6);
        // With tracking off, a fix starts no service command.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootRestartsTrackingAndTheMissionNotificationForTheUserOfThisInstallationOnly() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // A user whose activeInstallationId names another installation: booting starts nothing for
        // them.
        logInNewUser(onboardedUser().put("activeInstallationId", "another-device"));
        app.sendBroadcast(boot);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        logInNewUser(onboardedUser());
        MissionState.from(app).startMission("m1", "Bo");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing all notifications first means that the one found under id 27397 afterwards was
        // posted by the boot handling.
        notifications.cancelAll();
        app.sendBroadcast(boot);
        shadowOf(getMainLooper()).idle();
        // Booting for this installation's user while in a mission starts the service with
        // START_TRACKING.
        assertEquals("com.tallevio.android.intent.START_TRACKING", shadowOf(app).getNextStartedService().getAction());
        assertNotNull(shadowOf(notifications).getNotification(27397));
    }

    @Test
    public void withLocationOffTheHomeShowsTheGpsDialogWhoseButtonOpensLocationSettings() throws Exception {
        setLocationOn(false);
        ActivityController<SomebodyActivity> home = openHome();
        // The home screen first starts HowToActivity; with both providers off, tracking stays
        // disabled.
        nextStarted(HowToActivity.class);
        assertFalse(TrackingSettings.getInstance(app).isEnabled());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialogGPSNetworkNeeded_title), shadowOf(dialog).getTitle().toString());
        // The positive button opens the system location settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        setLocationOn(true);
        // Pausing and resuming the home screen with providers on enables tracking and checks the
        // status switch.
        home.pause().resume();
        assertTrue(TrackingSettings.getInstance(app).isEnabled());
        assertTrue(((CompoundButton) home.get().findViewById(R.id.switchStatus)).isChecked());
    }

    @Test
    public void aFixRefusedBecauseAnotherDeviceTookTheAccountOpensTheDeviceChangedScreen() throws Exception {
        openHome();
        nextStarted(HowToActivity.class);
        // Queued behind DispatchActivity's own fetch of the user, so that one finds nothing changed.
        ParseUser.getCurrentUser().fetch();
        shadowOf(getMainLooper()).idle();
        // The server now names another installation as active for this account.
        rest("PUT", "/users/" + ParseUser.getCurrentUser().getObjectId(),
                new JSONObject().put("activeInstallationId", "another-device"));
        runTrackingService();

        // The fix is refused because of that, and the app opens DeviceChangedScreenActivity.
        fix(46.5, 6.6);
        nextStarted(DeviceChangedScreenActivity.class);
    }
}
