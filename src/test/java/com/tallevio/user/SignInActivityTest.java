/*
 * Tests the email sign-in screen against a running server, reached as from a fresh start through
 * the welcome screen. Each test creates its own account with a unique email. It then checks the
 * routing and server-side marks after a good login, and the distinct toasts shown for bad
 * credentials, for a refused server and for a password reset.
 */
package com.tallevio.user;

import android.view.View;
import android.widget.EditText;

import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseReset;
import com.parse.ParseUser;
import com.tallevio.DispatchActivity;
import com.tallevio.ServerTest;
import com.tallevio.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SignInActivityTest extends ServerTest {

    private SignInActivity activity;
    /**
     * Unique per test instance, so accounts and Mail rows from different tests do not collide.
     */
    private final String email = uniqueEmail();

    /** A signed-up account of unknown type on the server, and the sign-in screen from a fresh start. */
    private void openSignIn() throws Exception {
        rest("POST", "/users", new JSONObject().put("username", email).put("password", "secret1")
                .put("email", email).put("newUser", false));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, dispatch()).setup().get();
        welcome.findViewById(R.id.btnSignIn).performClick();
        activity = Robolectric.buildActivity(SignInActivity.class, nextStarted(SignInActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.inputEmail)).setText(email);
    }

    private void logIn(String password) {
        ((EditText) activity.findViewById(R.id.inputPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    /** From here on the server refuses the app's requests, for a reason other than the credentials. */
    private void refusedByTheServer() {
        // The SDK is reset before being initialized again against the same server URL but with a
        // different client key.
        ParseReset.reset();
        Parse.initialize(new Parse.Configuration.Builder(activity.getApplication())
                .applicationId("YOUR_PARSE_APPLICATION_ID").clientKey("refused")
                .server(activity.getString(R.string.parseServerUrl)).build());
    }

    private JSONObject serverUser() throws Exception {
        // Looks the account up by username and takes the first matching row.
        return query("_User", new JSONObject().put("username", email)).getJSONObject(0);
    }

    @Test
    public void signsInMarksTheAccountNativeAndRoutesOn() throws Exception {
        openSignIn();
        logIn("secret1");

        // Sign-in runs in the background; the activity finishing marks its success.
        waitFor(activity::isFinishing);
        assertEquals(email, ParseUser.getCurrentUser().getUsername());
        Robolectric.buildActivity(DispatchActivity.class, nextStarted(DispatchActivity.class)).setup();
        // With the login done, dispatch routes this account on to the phone-number step.
        nextStarted(PhoneNumberActivity.class);
        // The account type and active installation are saved asynchronously after sign-in, hence
        // the polling.
        waitFor(() -> "native".equals(serverUser().optString("accountType")));
        assertEquals(ParseInstallation.getCurrentInstallation().getInstallationId(),
                serverUser().getString("activeInstallationId"));
        // The app's own save of the user ends here; ending later, it would make this user the
        // current one of the next test.
        waitFor(() -> !ParseUser.getCurrentUser().isDirty());
    }

    @Test
    public void wrongCredentialsAndOtherFailuresHaveTheirOwnToasts() throws Exception {
        openSignIn();
        logIn("wrong");
        waitFor(() -> toastShown(R.string.toastErrorLoginFailedCredentials));
        // After a failed login the blocking overlay is hidden again, so the form can be retried.
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());

        refusedByTheServer();
        logIn("secret1");
        waitFor(() -> toastShown(R.string.toastErrorLoginFailedGeneric));
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void requestsAPasswordResetMail() throws Exception {
        openSignIn();
        // The reset request goes to the email that openSignIn already typed in.
        activity.findViewById(R.id.btnForgotPassword).performClick();
        waitFor(() -> toastShown(R.string.toastNoticeResetPasswordSuccess));
        // The server's mail stand-in keeps each mail it would send as a Mail row.
        waitFor(() -> query("Mail", new JSONObject().put("kind", "passwordReset").put("to", email)).length() == 1);

        refusedByTheServer();
        activity.findViewById(R.id.btnForgotPassword).performClick();
        // A refused request has its own failure toast, and again the overlay is cleared.
        waitFor(() -> toastShown(R.string.toastErrorFailedResetPassword));
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
    }
}
