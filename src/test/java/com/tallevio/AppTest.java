/*
 * Checks app start and the push-channel subscription against the local server. It covers the route
 * from DispatchActivity to the welcome screen, subscribing the current installation, and the retry
 * after a failed subscription. serverInstallation reads this device's installation row back
 * through the master-key query. The subscription tests set App's static flags before each call so
 * the result depends only on that call.
 */
package com.tallevio;

import android.app.AlarmManager;
import android.content.Intent;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.tallevio.android.R;
import com.tallevio.user.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends ServerTest {

    /**
     * Returns null while the server has no row for this installation, and otherwise the row's
     * channels array, which optJSONArray gives as null when the column is absent.
     */
    private static JSONArray serverInstallation() throws Exception {
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        JSONArray rows = query("_Installation", new JSONObject().put("installationId", id));
        return rows.length() == 0 ? null : rows.getJSONObject(0).optJSONArray("channels");
    }

    @Test
    public void freshInstallStartsOnTheWelcomeScreen() {
        Robolectric.buildActivity(DispatchActivity.class).setup();

        // With no current user, DispatchActivity is expected to start WelcomeActivity during
        // setup, so the start is already recorded without waiting.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
        // isShown needs the view and every ancestor to be visible, so this checks that each button
        // can actually be seen.
        for (int id : new int[]{R.id.btnSignInFacebook, R.id.btnSignIn, R.id.btnSignUp, R.id.btnHowItWorks})
            assertTrue(welcome.findViewById(id).isShown());
        welcome.findViewById(R.id.btnHowItWorks).performClick();
        assertEquals(HowToActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscribesTheInstallationToThePushChannel() throws Exception {
        App.pushSubscribed = false;
        App.subscribing = false;
        App.subscribeToPushChannel();

        waitFor(() -> serverInstallation() != null);
        assertEquals("", serverInstallation().getString(0));
    }

    @Test
    public void failedSubscriptionSchedulesARetryThatSubscribes() throws Exception {
        App.pushSubscribed = false;
        App.subscribing = false;
        // With one retry already counted and a 5000 ms delay, the failure is expected to schedule
        // an alarm and raise the delay to 300000 ms.
        App.retryCount = 1;
        App.retryDelayMs = 5000;
        App app = (App) RuntimeEnvironment.getApplication();
        // Hands the callback a failure directly rather than making the server refuse a
        // subscription.
        new PushSubscriptionCallback(app).done(new ParseException(ParseException.OTHER_CAUSE, "refused"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // RTC alarms go by wall-clock time and do not wake the device.
        assertEquals(AlarmManager.RTC, alarm.type);
        assertEquals(300000L, App.retryDelayMs);

        // Sends the retry broadcast at once instead of waiting out the alarm; setPackage limits it
        // to this app's receivers.
        app.sendBroadcast(new Intent("com.tallevio.android.intent.RETRY_PUSH_SERVICE_SUBSCRIPTION")
                .setPackage(app.getPackageName()));
        // Passes once the retried subscription has written the installation row.
        waitFor(() -> serverInstallation() != null);
    }
}
