/*
 * Tests the sign-up form against a running server in its two modes. One is a fresh registration
 * reached from the welcome screen; the other confirms a user already logged in with newUser set,
 * whom dispatch sends straight there with the password hidden. Tests fill the form through its
 * views and submit by button or by the Enter key. They check local validation, server errors
 * mapped onto fields, the user row saved on the server, and routing through DispatchActivity to
 * the phone step. They also check the abort dialog, which either keeps the screen or logs out and
 * unlinks the installation.
 */
package com.tallevio.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.tallevio.DispatchActivity;
import com.tallevio.ServerTest;
import com.tallevio.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignUpActivityTest extends ServerTest {

    private SignUpActivity activity;

    /** From a fresh start: the welcome screen's sign-up button. */
    private void openSignUp() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, dispatch()).setup().get();
        welcome.findViewById(R.id.btnSignUp).performClick();
        activity = Robolectric.buildActivity(SignUpActivity.class, nextStarted(SignUpActivity.class)).setup().get();
    }

    private EditText input(int id) {
        return (EditText) activity.findViewById(id);
    }

    private String error(int id) {
        // getError returns null when a field shows no error, and String.valueOf turns that into
        // the text null, so assertions compare strings either way.
        return String.valueOf(input(id).getError());
    }

    /**
     * First and last name are always Ann and Lee; only the email and the two passwords vary.
     */
    private void fill(String email, String password, String confirmation) {
        input(R.id.inputFirstName).setText("Ann");
        input(R.id.inputLastName).setText("Lee");
        input(R.id.inputEmail).setText(email);
        input(R.id.inputPassword).setText(password);
        input(R.id.inputPasswordConfirmation).setText(confirmation);
    }

    private void toggleTerms() {
        // Each click flips the check box, so a second call unchecks the terms again.
        activity.findViewById(R.id.checkTermsOfService).performClick();
    }

    private void submit() {
        activity.findViewById(R.id.btnRegister).performClick();
    }

    /** The finished screen hands on to DispatchActivity, which opens the phone step. */
    private void assertRoutedToThePhoneStep() throws Exception {
        // Registration finishes asynchronously, so the wait covers the server round trip before
        // the routing is checked.
        waitFor(activity::isFinishing);
        Robolectric.buildActivity(DispatchActivity.class, nextStarted(DispatchActivity.class)).setup();
        nextStarted(PhoneNumberActivity.class);
    }

    @Test
    public void signsUpTheUserThenRoutesToThePhoneStep() throws Exception {
        openSignUp();
        String email = uniqueEmail();
        fill(email, "secret1", "secret1");
        // Only the first like is filled, so the saved likes array holds just tea.
        input(R.id.inputLike1).setText("tea");
        toggleTerms();
        // a hardware Enter in the last input, pressed and released
        input(R.id.inputLike5).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input(R.id.inputLike5).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertRoutedToThePhoneStep();
        JSONObject user = query("_User", new JSONObject().put("username", email)).getJSONObject(0);
        assertEquals(email, user.getString("email"));
        assertEquals("Ann Lee", user.getString("firstName") + " " + user.getString("lastName"));
        assertEquals("[\"tea\"]", user.getJSONArray("likes").toString());
        assertTrue(user.getBoolean("termsOfServiceAccepted"));
        assertFalse(user.getBoolean("newUser"));
        assertEquals(Locale.getDefault().toLanguageTag(), user.getString("locale"));
        // The test relies on a REST login with the chosen password going through, which shows that
        // the password was stored.
        rest("POST", "/login", new JSONObject().put("username", email).put("password", "secret1"));
    }

    @Test
    public void missingOrMismatchedFieldsAndUnacceptedTermsSendNothing() throws Exception {
        openSignUp();
        View termsError = activity.findViewById(R.id.txtTermsOfServiceError);
        // Submitting an empty form flags all five fields and the terms at once.
        submit();
        assertEquals(activity.getString(R.string.inputErrorFirstNameIsMissing), error(R.id.inputFirstName));
        assertEquals(activity.getString(R.string.inputErrorLastNameMissing), error(R.id.inputLastName));
        assertEquals(activity.getString(R.string.inputErrorEmailIsMissing), error(R.id.inputEmail));
        assertEquals(activity.getString(R.string.inputErrorPasswordIsMissing), error(R.id.inputPassword));
        assertEquals(activity.getString(R.string.inputErrorPasswordConfirmationIsMissing),
                error(R.id.inputPasswordConfirmation));
        assertEquals(View.VISIBLE, termsError.getVisibility());

        String email = uniqueEmail();
        fill(email, "secret1", "secret2");
        toggleTerms();
        submit();
        // With the terms accepted, their error becomes INVISIBLE rather than GONE, and the
        // confirmation field reports the mismatch.
        assertEquals(View.INVISIBLE, termsError.getVisibility());
        assertEquals(activity.getString(R.string.inputErrorConfirmPasswordsDoNotMatch),
                error(R.id.inputPasswordConfirmation));

        input(R.id.inputPasswordConfirmation).setText("secret1");
        // This second toggle unchecks the terms, so a form that is otherwise valid is still held
        // back.
        toggleTerms();
        submit();
        assertEquals(View.VISIBLE, termsError.getVisibility());
        // No loader exists under this id and no user row carries the email.
        assertNull(activity.getLoaderManager().getLoader(5312));
        assertEquals(0, query("_User", new JSONObject().put("username", email)).length());
    }

    @Test
    public void anInvalidOrTakenEmailIsShownOnTheForm() throws Exception {
        String taken = uniqueEmail();
        // The taken address is registered over REST before the screen opens.
        rest("POST", "/users", new JSONObject().put("username", taken).put("password", "secret1").put("email", taken));
        openSignUp();
        // Accepted once, the terms stay checked through both submissions below.
        toggleTerms();

        fill("ann.example", "secret1", "secret1");
        submit();
        waitFor(() -> toastShown(R.string.toastErrorSignUpEmailInvalid));
        assertEquals(activity.getString(R.string.inputErrorEmailInvalid), error(R.id.inputEmail));

        fill(taken, "secret1", "secret1");
        submit();
        waitFor(() -> toastShown(R.string.toastErrorSignUpEmailTaken));
        assertEquals(activity.getString(R.string.inputErrorEmailTaken), error(R.id.inputEmail));
        // These checks show that the form is restored for another try after a server refusal.
        assertTrue(activity.findViewById(R.id.btnRegister).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        assertNull(ParseUser.getCurrentUser());
    }

    /** A user who is not signed up yet (as a Facebook login leaves one), routed from the start. */
    private ParseUser openConfirm() throws Exception {
        // activeInstallationId is set to this device so that the session checks treat it as the
        // active one.
        ParseUser user = logInNewUser(new JSONObject().put("newUser", true).put("firstName", "Bo")
                .put("activeInstallationId", ParseInstallation.getCurrentInstallation().getInstallationId()));
        // For such a user, dispatch leads straight to the sign-up screen in its confirmation mode.
        activity = Robolectric.buildActivity(SignUpActivity.class, dispatch()).setup().get();
        return user;
    }

    @Test
    public void confirmsTheAccountOfAUserWhoIsNotSignedUp() throws Exception {
        ParseUser user = openConfirm();
        assertEquals("Bo", input(R.id.inputFirstName).getText().toString());
        // In confirmation mode the first name comes prefilled from the user and the password input
        // is hidden.
        assertEquals(View.GONE, input(R.id.inputPassword).getVisibility());

        input(R.id.inputLastName).setText("Lee");
        toggleTerms();
        submit();

        assertRoutedToThePhoneStep();
        JSONObject saved = rest("GET", "/users/" + user.getObjectId(), null);
        assertFalse(saved.getBoolean("newUser"));
        assertEquals("Lee", saved.getString("lastName"));
        assertTrue(saved.getBoolean("termsOfServiceAccepted"));
    }

    private static boolean installationHasUser() throws Exception {
        JSONArray rows = query("_Installation", new JSONObject().put("installationId",
                ParseInstallation.getCurrentInstallation().getInstallationId()));
        // True only when a row exists for this installation and that row has a user column.
        return rows.length() > 0 && rows.getJSONObject(0).has("user");
    }

    @Test
    public void theAbortDialogResumesOrLogsOut() throws Exception {
        openConfirm();
        // The installation carries the user's pushes, as after a push subscription.
        SessionHelper.linkInstallationToUser();
        // Linking is saved asynchronously, so the test waits until the server row shows it before
        // aborting.
        waitFor(SignUpActivityTest::installationHasUser);
        // The up button opens the abort dialog.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the button click posted, such as dismissing
        // the dialog.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The negative choice logs out at once; DispatchActivity then routes to the welcome
        // screen, and the installation loses its user on the server.
        assertNull(ParseUser.getCurrentUser());
        Robolectric.buildActivity(DispatchActivity.class, nextStarted(DispatchActivity.class)).setup();
        nextStarted(WelcomeActivity.class);
        waitFor(() -> !installationHasUser());
    }
}
