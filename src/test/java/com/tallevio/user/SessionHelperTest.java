/*
 * Checks how the app reacts when the server stops treating this device as the account's active
 * one, or no longer knows its session. Tests change user or session rows directly over REST,
 * behind the client's back. They then follow, in order, the activities the app starts and assert
 * on what the server ends up storing.
 */
package com.tallevio.user;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.tallevio.DeviceChangedScreenActivity;
import com.tallevio.DispatchActivity;
import com.tallevio.ServerTest;
import com.tallevio.SomebodyActivity;
import com.tallevio.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SessionHelperTest extends ServerTest {

    /**
     * This device's installation id, the value the server must hold in activeInstallationId for
     * this device to count as active.
     */
    private final String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();

    /**
     * Writes straight to the server's user row, so the logged-in client's ParseUser object still
     * holds the old value.
     */
    private static void setOnServer(ParseUser user, String key, Object value) throws Exception {
        rest("PUT", "/users/" + user.getObjectId(), new JSONObject().put(key, value));
    }

    private static String activeInstallationOnServer(ParseUser user) throws Exception {
        return rest("GET", "/users/" + user.getObjectId(), null).optString("activeInstallationId");
    }

    @Test
    public void anAccountActiveOnAnotherDeviceIsTakenBackFromTheSwitchScreen() throws Exception {
        ParseUser user = logInNewUser(onboardedUser());
        setOnServer(user, "activeInstallationId", "another-installation");

        // With another installation active, dispatch first opens SomebodyActivity and then the
        // device-changed screen.
        assertEquals(SomebodyActivity.class.getName(), dispatch().getComponent().getClassName());
        DeviceChangedScreenActivity screen = Robolectric.buildActivity(DeviceChangedScreenActivity.class,
                nextStarted(DeviceChangedScreenActivity.class)).setup().get();
        screen.findViewById(R.id.btnSwitchToThisDevice).performClick();

        nextStarted(DispatchActivity.class);
        // Taking the account back is saved asynchronously, so the test polls until the server
        // holds this device's id.
        waitFor(() -> installationId.equals(activeInstallationOnServer(user)));
    }

    @Test
    public void aSaveRefusedOnAnInactiveDeviceIsToldToTheNextScreenInFront() throws Exception {
        ParseUser user = logInNewUser(new JSONObject().put("newUser", true).put("activeInstallationId", installationId));
        setOnServer(user, "activeInstallationId", "another-installation");

        // A one-element array lets the save callback hand its exception out of the lambda.
        ParseException[] refused = new ParseException[1];
        user.put("firstName", "Bo");
        user.saveInBackground(e -> refused[0] = e);
        waitFor(() -> refused[0] != null);
        // The client's save is refused with OPERATION_FORBIDDEN once the server's active
        // installation no longer matches this one.
        assertEquals(ParseException.OPERATION_FORBIDDEN, refused[0].getCode());
        assertTrue(SessionHelper.isInactiveDeviceError(refused[0]));

        Context app = RuntimeEnvironment.getApplication();
        // What a refused background save leaves for the screens
        SessionHelper.scheduleInactiveNotification(app);
        // The scheduled notice is delivered by the next screen that comes up, here the sign-up
        // screen, which then starts the device-changed screen.
        Robolectric.buildActivity(SignUpActivity.class, SignUpActivity.createIntent(app)).setup();
        nextStarted(DeviceChangedScreenActivity.class);
    }

    @Test
    public void anInvalidSessionLogsOutAndStartsOver() throws Exception {
        ParseUser user = logInNewUser(new JSONObject().put("newUser", true).put("activeInstallationId", installationId));
        JSONArray sessions = query("_Session", new JSONObject().put("sessionToken", user.getSessionToken()));
        // Deleting the session row found by its token invalidates the client's session on the
        // server.
        rest("DELETE", "/sessions/" + sessions.getJSONObject(0).getString("objectId"), null);

        SignUpActivity screen = Robolectric.buildActivity(SignUpActivity.class,
                SignUpActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        SessionHelper.notifyInactiveNow(screen);

        // Running the dispatched DispatchActivity logs the user out and routes on to the welcome
        // screen.
        Robolectric.buildActivity(DispatchActivity.class, nextStarted(DispatchActivity.class)).setup();
        assertNull(ParseUser.getCurrentUser());
        assertFalse(SessionHelper.hasValidSession());
        nextStarted(WelcomeActivity.class);
    }
}
