/*
 * Tests ProfileEditActivity against a test server: showing the public user's stats, editing names
 * and likes, the selfie, the email, password and phone changes, the Facebook link, account
 * deletion and logout. start registers a UserChangeListener through ProfileRefresher that counts
 * refreshes, then builds the activity; open also waits for the current user's public user to load,
 * and openEditing then taps the edit item. Each test logs in an onboarded user whose likes hold
 * "tea", drives the UI and checks the server row by a query. The change screens the editor starts
 * are built from the intents it recorded and driven in turn.
 */
package com.tallevio.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseUser;
import com.tallevio.DispatchActivity;
import com.tallevio.ServerTest;
import com.tallevio.android.R;
import com.tallevio.user.views.ProfileEditStandardView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileEditActivityTest extends ServerTest {

    private ProfileEditActivity activity;
    /**
     * Counts UserChangeListener calls; tests wait for it to exceed zero as the sign that the
     * profile was refreshed.
     */
    private final AtomicInteger refreshes = new AtomicInteger();

    private static ParseUser logIn() throws Exception {
        return logInNewUser(onboardedUser().put("likes", new JSONArray().put("tea")));
    }

    /** Opens the editor as the home toolbar does. */
    private void start() {
        // Registered before the activity is built, so the refresh that follows a save or a link
        // attempt is counted.
        ProfileRefresher.register(RuntimeEnvironment.getApplication(), new UserChangeListener() {
            @Override
            protected void onUserChanged() {
                refreshes.incrementAndGet();
            }
        });
        activity = Robolectric.buildActivity(ProfileEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileEditActivity.class)).setup().get();
    }

    /** Opens the editor and waits for the public user to load. */
    private void open() throws Exception {
        start();
        // Polls until CurrentUser has loaded the public user.
        waitFor(() -> CurrentUser.get().hasPublicUser());
    }

    private void openEditing() throws Exception {
        open();
        clickToolbarItem(activity, R.id.action_edit);
    }

    private boolean editing() {
        // Edit mode is read from the profile view itself.
        return ((ProfileEditStandardView) activity.findViewById(R.id.viewProfileEdit)).isUIEditMode();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject serverUser(ParseUser user) throws Exception {
        JSONArray rows = query("_User", new JSONObject().put("objectId", user.getObjectId()));
        // Querying by objectId gives an empty result once the user is deleted, returned here as
        // null.
        return rows.length() == 0 ? null : rows.getJSONObject(0);
    }

    @Test
    public void savesEditedNamesAndLikesThenRefreshes() throws Exception {
        ParseUser user = logIn();
        openEditing();

        // A single space counts as a missing first name: saving shows the error and stays in edit
        // mode.
        type(R.id.inputFirstName, " ");
        clickToolbarItem(activity, R.id.action_save);
        assertEquals(activity.getString(R.string.inputErrorFirstNameIsMissing),
                ((EditText) activity.findViewById(R.id.inputFirstName)).getError().toString());
        assertTrue(editing());

        type(R.id.inputFirstName, "Bo");
        type(R.id.inputLastName, "Kay");
        // Filling the second like next to "tea" makes the saved likes ["tea","jazz"].
        type(R.id.inputLike2, "jazz");
        clickToolbarItem(activity, R.id.action_save);
        // Edit mode ends on the tap itself; the toast, the refresh and the server row follow
        // asynchronously.
        assertFalse(editing());

        waitForToast(R.string.toastNoticeProfileSaved);
        waitFor(() -> refreshes.get() > 0);
        JSONObject row = serverUser(user);
        assertEquals("Bo", row.getString("firstName"));
        assertEquals("Kay", row.getString("lastName"));
        assertEquals(new JSONArray().put("tea").put("jazz").toString(), row.getJSONArray("likes").toString());
    }

    @Test
    public void leavingEditModeWithChangesOffersSaveOrDiscard() throws Exception {
        ParseUser user = logIn();
        openEditing();
        // Back with no changes leaves edit mode without a dialog and without finishing the screen.
        activity.onBackPressed();
        assertFalse(editing());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());

        clickToolbarItem(activity, R.id.action_edit);
        type(R.id.inputFirstName, "Cy");
        activity.onBackPressed();
        // The negative button discards the change: the field shows "Ann", the onboarded user's
        // name, again.
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Ann", text(R.id.inputFirstName));
        assertFalse(editing());

        clickToolbarItem(activity, R.id.action_edit);
        type(R.id.inputFirstName, "Cy");
        activity.onBackPressed();
        // The positive button saves the change, and "Cy" reaches the server.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(editing());
        waitFor(() -> "Cy".equals(serverUser(user).getString("firstName")));
    }

    @Test
    public void aSelfiePickedFromTheGalleryIsSavedOnceAndItsPreparedCopyRemoved() throws Exception {
        ParseUser user = logIn();
        // With only a gallery app installed, tapping the picture starts the pick directly.
        TakeSelfiePhotoActivityTest.installApp(Intent.ACTION_PICK, "image/*");
        openEditing();

        // with a gallery app only, tapping the picture opens it at once
        activity.findViewById(R.id.imgSelfie).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // A 1200×900 image written to the cache is returned as the picked photo.
        File picked = TakeSelfiePhotoActivityTest.writeImage(new File(activity.getCacheDir(), "picked.png"), 1200, 900);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Looks in the external cache dir when there is one, otherwise in the internal cache,
        // matching where the prepared "up_" copy is expected.
        File cache = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        // Exactly one "up_" file appears once the picked image has been prepared.
        waitFor(() -> cache.listFiles((dir, name) -> name.startsWith("up_")).length == 1);
        clickToolbarItem(activity, R.id.action_save);
        waitForToast(R.string.toastNoticeProfileSaved);
        assertTrue(serverUser(user).has("selfie"));
        // Saving stores the selfie on the server and deletes the prepared copy.
        assertEquals(0, cache.listFiles((dir, name) -> name.startsWith("up_")).length);

        clickToolbarItem(activity, R.id.action_edit);
        // A new edit session with no changes after the save leaves without a dialog, so the saved
        // selfie does not count as a pending change.
        activity.onBackPressed();
        assertFalse(editing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void showsTheDeliveriesAndRatingOfThePublicUser() throws Exception {
        ParseUser user = logIn();
        rest("PUT", "/classes/PublicUser/" + user.getParseObject("publicUser").getObjectId(),
                new JSONObject().put("deliveryCount", 3).put("rating", 0.7).put("ratingCount", 4));
        start();

        android.content.res.Resources res = activity.getResources();
        waitFor(() -> res.getQuantityString(R.plurals.formatRatingCount, 4, 4).equals(text(R.id.txtRatedCount)));
        // A rating of 0.7 shows as 3.5 stars, 0.7 × 5; the rated count and the delivered count use
        // the plural strings for 4 and 3.
        assertEquals(3.5f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals(res.getQuantityString(R.plurals.formatIveDeliveredXMessages, 3, 3),
                text(R.id.txtSelfieBaloon));
    }

    @Test
    public void aMissingPublicUserIsReported() throws Exception {
        ParseUser user = logIn();
        // The user's PublicUser row is deleted, so loading it fails and the error toast shows.
        rest("DELETE", "/classes/PublicUser/" + user.getParseObject("publicUser").getObjectId(), null);
        start();
        waitForToast(R.string.toastErrorObtainPublicUserGeneric);
    }

    @Test
    public void changesTheEmail() throws Exception {
        ParseUser user = logIn();
        openEditing();
        activity.findViewById(R.id.btnChangeEmail).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 43198 is the request code the email change is started with.
        assertEquals(43198, request.requestCode);
        ChangeUsernameActivity change = Robolectric.buildActivity(ChangeUsernameActivity.class,
                request.intent).setup().get();
        EditText input = change.findViewById(R.id.inputNewEmail);

        String taken = uniqueEmail();
        // Registering another account with this email by REST makes the address taken.
        rest("POST", "/users", new JSONObject().put("username", taken).put("email", taken).put("password", "x"));
        input.setText(taken);
        clickToolbarItem(change, R.id.action_done);
        waitFor(() -> input.getError() != null);
        // The taken-email error appears asynchronously, hence the wait above.
        assertEquals(change.getString(R.string.inputErrorNewEmailTaken), input.getError().toString());

        String email = uniqueEmail();
        input.setText(email);
        clickToolbarItem(change, R.id.action_done);
        waitFor(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The new address replaces both username and email.
        assertEquals(email, serverUser(user).getString("username"));
        assertEquals(email, serverUser(user).getString("email"));

        // Handing the result back updates the email shown on the profile.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(email, text(R.id.txtEmail));
    }

    @Test
    public void changesThePasswordAfterCheckingTheOldOne() throws Exception {
        ParseUser user = logIn();
        openEditing();
        activity.findViewById(R.id.btnChangePassword).performClick();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText old = change.findViewById(R.id.inputOldPassword);
        ((EditText) change.findViewById(R.id.inputNewPassword)).setText("secret2");
        ((EditText) change.findViewById(R.id.inputNewPasswordConfirmation)).setText("secret2");

        // A wrong old password sets the error on the old input and hides the progress again.
        old.setText("wrong");
        clickToolbarItem(change, R.id.action_done);
        waitFor(() -> old.getError() != null);
        assertEquals(change.getString(R.string.inputErrorOldPasswordDoesNotMatch), old.getError().toString());
        assertEquals(View.GONE, change.findViewById(R.id.progress).getVisibility());

        // "secret1" is accepted as the old password, after which the change goes through.
        old.setText("secret1");
        clickToolbarItem(change, R.id.action_done);
        waitFor(change::isFinishing);
        assertTrue(toastShown(R.string.toastNoticePasswordChanged));
        // Logging in with the new password by REST is the last check that it was saved.
        rest("GET", "/login?username=" + user.getUsername() + "&password=secret2", null);
    }

    @Test
    public void startsThePhoneChangeAndHandlesItsResult() throws Exception {
        logIn();
        openEditing();
        activity.findViewById(R.id.btnChangePhoneNumber).performClick();
        Intent phone = nextStarted(PhoneNumberActivity.class);
        // The phone screen is started for a result with request code 43199.
        assertEquals(43199, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // Set locally only; with result 152 the editor shows the number formatted and stays open.
        ParseUser.getCurrentUser().put("phoneNumber", "+41791112233");
        shadowOf(activity).receiveResult(phone, 152, null);
        assertEquals("+41 79 111 22 33", text(R.id.txtPhoneNumber));
        assertFalse(activity.isFinishing());

        // With phoneVerified false, the same result shows a toast, restarts through
        // DispatchActivity and finishes the editor.
        ParseUser.getCurrentUser().put("phoneVerified", false);
        shadowOf(activity).receiveResult(phone, 152, null);
        assertTrue(toastShown(R.string.toastErrorNeedToVerifyPhoneNumber));
        nextStarted(DispatchActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookLinkEndsAsTheSignInServiceAnswers() throws Exception {
        logIn();
        openEditing();
        View link = activity.findViewById(R.id.btnLinkToFacebook);
        // Not linked at the start, so only the link button shows.
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnUnlinkFromFacebook).getVisibility());

        link.performClick();
        // The link attempt ends with a refresh and the user still unlinked, with the buttons
        // unchanged.
        waitFor(() -> refreshes.get() > 0);
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnUnlinkFromFacebook).getVisibility());
        assertFalse(CurrentUser.get().isFacebookLinked());
    }

    @Test
    public void deletesTheAccountAfterConfirmation() throws Exception {
        ParseUser user = logIn();
        openEditing();
        activity.findViewById(R.id.btnDeleteAccount).performClick();
        // Confirming clears the current user at once and routes through DispatchActivity; the
        // server deletion and the toast come later.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);

        assertNull(ParseUser.getCurrentUser());
        nextStarted(DispatchActivity.class);
        assertTrue(activity.isFinishing());
        waitFor(() -> serverUser(user) == null);
        waitForToast(R.string.toastNoticeYourAccountHasBeenDeleted);
    }

    @Test
    public void logsOut() throws Exception {
        ParseUser user = logIn();
        open();
        // Logging out clears the current user at once; the user's sessions on the server are
        // removed asynchronously.
        activity.findViewById(R.id.btnLogout).performClick();

        assertNull(ParseUser.getCurrentUser());
        nextStarted(DispatchActivity.class);
        assertTrue(activity.isFinishing());
        waitFor(() -> query("_Session", new JSONObject().put("user", pointer("_User", user.getObjectId()))).length() == 0);
    }
}
