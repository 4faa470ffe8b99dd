/*
 * Walks PhoneNumberActivity through number entry and code verification against a test server.
 * startAsSignedUpUser logs in a signed-up user, checks that dispatch routes to this screen and
 * builds the activity from that intent; submit types into an input and taps the toolbar's done
 * item. A code request shows as the lastVerificationCodeRequestTimestamp preference appearing and
 * the validation box becoming visible, and sentCode reads the code from the user's
 * PhoneVerification row, so tests answer without any SMS. Server state is read by REST to check
 * the saved number and phoneVerified.
 */
package com.tallevio.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.tallevio.DispatchActivity;
import com.tallevio.ServerTest;
import com.tallevio.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhoneNumberActivityTest extends ServerTest {

    /**
     * Built afresh in each test, by startAsSignedUpUser or by the profile path.
     */
    private PhoneNumberActivity activity;

    /** A signed-up user with no verified phone number, routed from the start to this screen. */
    private ParseUser startAsSignedUpUser(String savedNumber) throws Exception {
        // putOpt leaves phoneNumber out when savedNumber is null; activeInstallationId matches
        // this installation.
        ParseUser user = logInNewUser(new JSONObject().put("newUser", false).put("firstName", "Bo")
                .putOpt("phoneNumber", savedNumber)
                .put("activeInstallationId", ParseInstallation.getCurrentInstallation().getInstallationId()));
        Intent next = dispatch();
        // Dispatch must route this user to the phone screen, or the test stops here.
        assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(PhoneNumberActivity.class, next).setup().get();
        return user;
    }

    private void submit(EditText input, String text) {
        input.setText(text);
        clickToolbarItem(activity, R.id.action_done);
    }

    /** Saves the number and waits until the code has been requested. */
    private void submitNumber(String number) throws Exception {
        submit(activity.phoneNumberInput, number);
        waitForCodeRequest();
    }

    private void waitForCodeRequest() throws Exception {
        // Polls until the activity's preferences hold the request timestamp; the validation box is
        // then expected to be visible.
        waitFor(() -> activity.prefs.contains("lastVerificationCodeRequestTimestamp"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boxValidation).getVisibility());
    }

    /** The code the server would have texted. */
    private static String sentCode(ParseUser user) throws Exception {
        // Takes the first PhoneVerification row for the user; the tests that use this make a
        // single request before reading it.
        return query("PhoneVerification", new JSONObject().put("user", pointer("_User", user.getObjectId())))
                .getJSONObject(0).getString("code");
    }

    private static JSONObject serverUser(ParseUser user) throws Exception {
        return rest("GET", "/users/" + user.getObjectId(), null);
    }

    @Test
    public void verifiesTheNumberThenRoutesToTheSelfieStep() throws Exception {
        ParseUser user = startAsSignedUpUser(null);
        // Before any number is submitted, the validation box is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.boxValidation).getVisibility());

        submitNumber("+41 79 555 12 34");
        // Spaces are stripped before saving: "+41 79 555 12 34" is stored as "+41795551234".
        assertEquals("+41795551234", serverUser(user).getString("phoneNumber"));

        submit(activity.codeInput, sentCode(user));
        waitFor(activity::isFinishing);
        assertTrue(serverUser(user).getBoolean("phoneVerified"));
        // Builds the DispatchActivity started on finishing so its routing runs; it sends the now
        // verified user on to TakeSelfiePhotoActivity.
        Robolectric.buildActivity(DispatchActivity.class, nextStarted(DispatchActivity.class)).setup();
        nextStarted(TakeSelfiePhotoActivity.class);
    }

    @Test
    public void aSavedNumberNotYetVerifiedGoesStraightToTheCode() throws Exception {
        ParseUser user = startAsSignedUpUser("+41795556666");
        // With a saved but unverified number, opening the screen requests a code for that number
        // without any submit.
        waitForCodeRequest();
        assertEquals("+41795556666", query("PhoneVerification",
                new JSONObject().put("user", pointer("_User", user.getObjectId()))).getJSONObject(0).getString("phoneNumber"));
    }

    @Test
    public void refusedNumberWrongCodeAndFailedRequests() throws Exception {
        ParseUser user = startAsSignedUpUser(null);

        // The SMS service refuses the number: input error, back to the number.
        submit(activity.phoneNumberInput, "+41 12");
        // The SMS service refuses "+41 12"; the error appears asynchronously, hence waitFor.
        waitFor(() -> activity.phoneNumberInput.getError() != null);
        assertEquals(activity.getString(R.string.inputErrorInvalidPhoneNumber), activity.phoneNumberInput.getError().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.boxValidation).getVisibility());

        // A wrong code leaves the phone unverified.
        submitNumber("+41 79 555 12 34");
        submit(activity.codeInput, "0000");
        waitFor(() -> activity.codeInput.getError() != null);
        assertEquals(activity.getString(R.string.inputErrorInvalidVerificationCode), activity.codeInput.getError().toString());
        assertFalse(activity.isFinishing());
        // optBoolean reads a missing phoneVerified as false.
        assertFalse(serverUser(user).optBoolean("phoneVerified"));

        // With the session gone on the server, asking for a new code and saving a number both fail.
        String session = query("_Session", new JSONObject().put("user", pointer("_User", user.getObjectId())))
                .getJSONObject(0).getString("objectId");
        // Deleting the session on the server makes the later authenticated calls fail.
        rest("DELETE", "/sessions/" + session, null);
        activity.findViewById(R.id.btnResendCode).performClick();
        waitForToast(R.string.toastErrorRequestSMSVerificationCloudCallFailed);
        // Back from the code step returns to the number input, where saving now fails and the box
        // stays hidden.
        activity.onBackPressed();
        submit(activity.phoneNumberInput, "+41 79 555 99 99");
        waitForToast(R.string.toastErrorSavePhoneNumberFailed);
        assertEquals(View.GONE, activity.findViewById(R.id.boxValidation).getVisibility());
    }

    @Test
    public void editingFromTheProfileReturnsResult152() throws Exception {
        ParseUser user = logInNewUser(onboardedUser());
        Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain activity starts the edit intent for a result, so this screen's result code can
        // be checked.
        profile.startActivityForResult(PhoneNumberActivity.createEditIntent(profile), 43199);
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        activity = Robolectric.buildActivity(PhoneNumberActivity.class, started.intent).setup().get();
        // The onboarded user's saved number is shown formatted with spaces.
        assertEquals("+41 79 123 45 67", activity.phoneNumberInput.getText().toString());

        submitNumber("+41 79 555 77 77");
        // Result 152 is set as soon as the number is saved, before verification; phoneVerified
        // stays false until the code is entered.
        assertEquals(152, shadowOf(activity).getResultCode());
        assertFalse(serverUser(user).getBoolean("phoneVerified"));

        submit(activity.codeInput, sentCode(user));
        waitFor(activity::isFinishing);
        assertEquals(152, shadowOf(activity).getResultCode());
        // The correct code verifies the phone and finishes the screen with the same result.
        assertTrue(serverUser(user).getBoolean("phoneVerified"));
        // Nothing was started after this screen: the profile gets the result.
        assertEquals(PhoneNumberActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
