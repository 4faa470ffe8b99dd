/*
 * Checks how DispatchActivity routes a logged-in user as the user changes on the server. Each
 * change goes through the master-key REST API while the device still holds the old copy. Each
 * dispatch therefore routes from the cached user and, once its fetch sees the change, starts
 * DispatchActivity again. The deleted-user test waits until the server refuses the session before
 * it dispatches.
 */
package com.tallevio;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.tallevio.android.R;
import com.tallevio.mission.MissionHomepageActivity;
import com.tallevio.mission.MissionState;
import com.tallevio.user.PhoneNumberActivity;
import com.tallevio.user.SignUpActivity;
import com.tallevio.user.TakeSelfiePhotoActivity;
import com.tallevio.user.WelcomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DispatchActivityTest extends ServerTest {

    /**
     * Routes from the user this device holds, then, when the fetch finds the user changed on the
     * server, starts over.
     */
    private static void assertRoutesThenStartsOver(Class<?> expected, ParseUser user, JSONObject changed)
            throws Exception {
        // The change lands on the server only; the device's ParseUser still has the previous
        // columns, and those decide the first route.
        rest("PUT", "/users/" + user.getObjectId(), changed);
        assertEquals(expected.getName(), dispatch().getComponent().getClassName());
        // nextStarted keeps start order, so the restart must come after the routed screen.
        nextStarted(DispatchActivity.class);
    }

    @Test
    public void routesToEachOnboardingStepAsTheServerUserAdvances() throws Exception {
        // Columns of a fully onboarded user are copied in a few at a time, so each call moves the
        // server user one step on.
        JSONObject onboarded = onboardedUser();
        ParseUser user = logInNewUser(new JSONObject().put("newUser", true)
                .put("activeInstallationId", ParseInstallation.getCurrentInstallation().getInstallationId()));

        // Each expected route reflects the state before that call: newUser true gives
        // SignUpActivity, no verified phone gives PhoneNumberActivity, no selfie gives
        // TakeSelfiePhotoActivity, and all three give the home screen.
        assertRoutesThenStartsOver(SignUpActivity.class, user, new JSONObject().put("newUser", false));
        assertRoutesThenStartsOver(PhoneNumberActivity.class, user, new JSONObject()
                .put("phoneNumber", onboarded.get("phoneNumber")).put("phoneVerified", true));
        assertRoutesThenStartsOver(TakeSelfiePhotoActivity.class, user,
                new JSONObject().put("selfie", onboarded.get("selfie")));
        // Nothing changes on the server here, so only the route is checked and no restart is
        // taken.
        assertEquals(SomebodyActivity.class.getName(), dispatch().getComponent().getClassName());

        // A mission held in the app's local MissionState routes the same user to the mission
        // screen instead of the home screen.
        MissionState.from(RuntimeEnvironment.getApplication()).startMission("m1", "Bo");
        assertEquals(MissionHomepageActivity.class.getName(), dispatch().getComponent().getClassName());
    }

    @Test
    public void aUserDeletedOnTheServerIsLoggedOutAndStartsOver() throws Exception {
        ParseUser user = logInNewUser(onboardedUser());
        // Deletes the user through the master key while the device keeps its session token.
        rest("DELETE", "/users/" + user.getObjectId(), null);
        // The server keeps a session's user for a few seconds; after that it refuses the session.
        waitFor(() -> {
            try {
                // Queries as the deleted user's session; the wait ends only once the server
                // answers with INVALID_SESSION_TOKEN, and any other error keeps it waiting.
                rest(user.getSessionToken(), "GET", "/classes/_User/" + user.getObjectId(), null);
                return false;
            } catch (IllegalStateException refused) {
                return refused.getMessage().contains("\"code\":" + ParseException.INVALID_SESSION_TOKEN);
            }
        });

        // The device still holds the deleted user, so the first dispatch routes to the home screen
        // as before; only its fetch finds the user gone and restarts dispatch.
        assertEquals(SomebodyActivity.class.getName(), dispatch().getComponent().getClassName());
        // Sets up the restarted DispatchActivity, which is expected to toast, log the user out and
        // send them to the welcome screen.
        Robolectric.buildActivity(DispatchActivity.class, nextStarted(DispatchActivity.class)).setup();
        assertTrue(toastShown(R.string.toastErrorCouldntFindAccountForcingLogout));
        assertNull(ParseUser.getCurrentUser());
        nextStarted(WelcomeActivity.class);
    }
}
