/*
 * Tests the selfie step of sign-up under Robolectric. startAtSelfieStep logs in a user with a
 * verified phone and no selfie, follows dispatch() to TakeSelfiePhotoActivity, and fills the
 * controller, activity and selfieView fields. Every other helper reads those fields, so it must
 * run first in each test. installApp registers fake camera and gallery apps with the package
 * manager, and their presence decides whether a tap on the selfie opens a chooser, opens the
 * gallery directly or shows an unsupported dialog. Results are handed back with receiveResult, and
 * the tests check the preview, the done item, the user record read through rest() and the
 * activities started afterwards.
 */
package com.tallevio.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.tallevio.DispatchActivity;
import com.tallevio.RemoteConfig;
import com.tallevio.ServerTest;
import com.tallevio.SomebodyActivity;
import com.tallevio.android.R;
import com.tallevio.user.views.TakeSelfiePhotoViewLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TakeSelfiePhotoActivityTest extends ServerTest {

    /**
     * These three are null until startAtSelfieStep runs, and they then point at the screen it
     * built.
     */
    private ActivityController<TakeSelfiePhotoActivity> controller;
    private TakeSelfiePhotoActivity activity;
    private TakeSelfiePhotoViewLayout selfieView;

    /**
     * A user whose phone is verified but who has no selfie, routed from the start to this screen,
     * on a device with a camera and a gallery app or with neither.
     */
    private ParseUser startAtSelfieStep(boolean cameraAndGallery) throws Exception {
        // No selfie key is set, and the next assertion depends on that to land on this screen;
        // activeInstallationId is this device's own installation id.
        ParseUser user = logInNewUser(new JSONObject().put("newUser", false).put("firstName", "Cy")
                .put("phoneNumber", "+41791234567").put("phoneVerified", true)
                .put("activeInstallationId", ParseInstallation.getCurrentInstallation().getInstallationId()));
        // With false, neither a capture nor a pick intent resolves, which
        // deviceWithoutCameraOrGallery depends on.
        if (cameraAndGallery) {
            installApp(MediaStore.ACTION_IMAGE_CAPTURE, null);
            installApp(Intent.ACTION_PICK, "image/*");
        }
        Intent next = dispatch();
        assertEquals(TakeSelfiePhotoActivity.class.getName(), next.getComponent().getClassName());
        // The intent dispatch() produced is passed on, so the screen gets the same extras; setup()
        // takes it through create, start and resume.
        controller = Robolectric.buildActivity(TakeSelfiePhotoActivity.class, next).setup();
        activity = controller.get();
        selfieView = activity.findViewById(R.id.viewTakeSelfie);
        return user;
    }

    /**
     * The package name uses the action's length so that camera and gallery get separate apps:
     * IMAGE_CAPTURE's action has 34 characters and PICK's has 26, giving com.example.app34 and
     * com.example.app26.
     */
    static void installApp(String action, String type) throws Exception {
        ComponentName app = new ComponentName("com.example.app" + action.length(), "com.example.Main");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents resolve only to filters in the default category, so without it
        // the fake app would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Only the gallery filter gets a type; the camera filter has none, so it matches capture
        // intents that carry no type.
        if (type != null)
            filter.addDataType(type);
        packageManager.addIntentFilterForActivity(app, filter);
    }

    /** Taps the selfie, then the source chooser's button; returns what was started for result. */
    private ShadowActivity.IntentForResult choose(int sourceButtonId) {
        // With both sources installed, this tap opens a chooser dialog, whose button then starts
        // the chosen app.
        activity.findViewById(R.id.imgSelfie).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(sourceButtonId).performClick();
        return startedForResult();
    }

    /** What the screen started for result last, taken off the list of started activities too. */
    private ShadowActivity.IntentForResult startedForResult() {
        // The entry is also dropped from the application's list, so a later check of the next
        // started activity does not meet this intent first.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** An image as a camera or gallery app leaves it. */
    static File writeImage(File file, int width, int height) throws Exception {
        // The bitmap is blank, so only its size matters; try-with-resources closes the file before
        // the screen can read it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Unlike handPicked, this waits for the preview, so when it returns the preparation has
     * finished.
     */
    private File pickFromGallery(int width, int height) throws Exception {
        File picked = handPicked(width, height);
        waitFor(selfieView::hasSelfiePreview);
        return picked;
    }

    /** Picks an image in the gallery app and hands it back to the screen. */
    private File handPicked(int width, int height) throws Exception {
        ShadowActivity.IntentForResult pick = choose(R.id.dialog_pick_gallery);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(89, pick.requestCode);
        // The test pins 89 as the pick request code; the image is written to the app's cache and
        // handed back as a file Uri, the way a gallery returns a pick.
        File picked = writeImage(new File(activity.getCacheDir(), "picked.png"), width, height);
        // Passing the started intent sends the result to the screen under that request code.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return picked;
    }

    /** Where the prepared photo ends up: the cache dir the preparation writes to. */
    private File preparedPhoto() {
        // The directory is the external cache when there is one and the internal cache otherwise;
        // requiring exactly one up_ file means a test can ask only while a single prepared photo
        // is there.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        File[] prepared = dir.listFiles((d, name) -> name.startsWith("up_"));
        assertEquals(1, prepared.length);
        return prepared[0];
    }

    private boolean isDoneEnabled() {
        // The done item stands for a selfie that is ready to save: it is off before any preview
        // and back on after a failed save.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done).isEnabled();
    }

    @Test
    public void pickedSelfieIsPreparedUploadedAndRoutesHome() throws Exception {
        ParseUser user = startAtSelfieStep(true);
        assertFalse(isDoneEnabled());

        // A 1000 by 800 image keeps a 5:4 ratio when prepared, so if the limit were 600 the result
        // would be 600 by 480; multiplying before dividing keeps the expected height exact.
        File picked = pickFromGallery(1000, 800);
        BitmapFactory.Options prepared = new BitmapFactory.Options();
        // Only the header is decoded, which gives the size and MIME type without loading pixels.
        prepared.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(preparedPhoto())) {
            BitmapFactory.decodeStream(in, null, prepared);
        }
        // The PNG the gallery gave becomes a JPEG.
        assertEquals("image/jpeg", prepared.outMimeType);
        assertEquals(RemoteConfig.getMaxProfileImageSizePx(), prepared.outWidth);
        assertEquals(RemoteConfig.getMaxProfileImageSizePx() * 4 / 5, prepared.outHeight);
        // The gallery's own file stays, whereas the camera's file is deleted in
        // capturedPhotoIsPreparedAndANonImageIsRefused.
        assertTrue(picked.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.progressPrepareSelfie).getVisibility());
        assertTrue(isDoneEnabled());

        // Saving finishes the screen and stores a file named ending in selfie.jpg on the user
        // record.
        clickToolbarItem(activity, R.id.action_done);
        waitFor(activity::isFinishing);
        JSONObject selfie = rest("GET", "/users/" + user.getObjectId(), null).getJSONObject("selfie");
        assertTrue(selfie.getString("name").endsWith("selfie.jpg"));
        // The dispatcher is built with the intent it was started with, and it must route on to
        // SomebodyActivity.
        Robolectric.buildActivity(DispatchActivity.class, nextStarted(DispatchActivity.class)).setup();
        nextStarted(SomebodyActivity.class);
    }

    @Test
    public void aPreparationStoppedWithTheScreenRunsAgainWhenItComesBack() throws Exception {
        startAtSelfieStep(true);
        // The preparation started by handPicked is held back, so it is still pending when the
        // screen is stopped and restarted; the preview then appears only if that preparation runs
        // again after resume.
        holdBackgroundWork();
        handPicked(300, 300);
        controller.pause().stop().start().resume();
        releaseBackgroundWork();
        waitFor(selfieView::hasSelfiePreview);
        assertTrue(isDoneEnabled());
    }

    @Test
    public void capturedPhotoIsPreparedAndANonImageIsRefused() throws Exception {
        startAtSelfieStep(true);

        // The camera app leaves something that is no image.
        ShadowActivity.IntentForResult capture = choose(R.id.dialog_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(88, capture.requestCode);
        // The camera is told to write to a file Uri taken from EXTRA_OUTPUT, so the test writes
        // there itself.
        File output = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(output.toPath(), "no image".getBytes());
        // The data is null because a camera that writes to EXTRA_OUTPUT returns no data, so the
        // screen must read its own file.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitForToast(R.string.toastErrorImportingSelfie);
        assertFalse(selfieView.hasSelfiePreview());
        assertFalse(isDoneEnabled());

        // A photo: prepared, and the camera's own file removed.
        capture = choose(R.id.dialog_take_photo);
        // The capture request code is pinned at 88, and this second capture gets a fresh output
        // Uri from the new intent.
        output = writeImage(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 400);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitFor(selfieView::hasSelfiePreview);
        assertTrue(preparedPhoto().length() > 0);
        // After preparation the camera's file is removed, so only the prepared photo remains.
        assertFalse(output.exists());
        assertTrue(isDoneEnabled());
    }

    @Test
    public void failedUploadKeepsTheSelfieStep() throws Exception {
        ParseUser user = startAtSelfieStep(true);
        pickFromGallery(200, 200);
        // The server fails the user's save: the public profile it updates is gone.
        String publicUserId = rest("GET", "/users/" + user.getObjectId(), null).getJSONObject("publicUser").getString("objectId");
        rest("DELETE", "/classes/PublicUser/" + publicUserId, null);

        clickToolbarItem(activity, R.id.action_done);
        // After the failed save the screen stays open, no selfie is stored, the overlay is hidden
        // and done is enabled again, so the user can retry.
        waitForToast(R.string.toastErrorSelfieUploadFailed);
        assertFalse(activity.isFinishing());
        assertFalse(rest("GET", "/users/" + user.getObjectId(), null).has("selfie"));
        assertEquals(View.GONE, activity.findViewById(R.id.overlay).getVisibility());
        assertTrue(isDoneEnabled());
    }

    @Test
    public void abortDialogResumesOrLogsOut() throws Exception {
        startAtSelfieStep(true);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View navigation = null;
        // The toolbar's navigation icon is an ImageButton child; if none is found, navigation
        // stays null and the click below fails the test.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                navigation = toolbar.getChildAt(i);

        navigation.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dismissal and the button's handler before the checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNotNull(ParseUser.getCurrentUser());

        navigation.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button logs the user out and finishes, and dispatch then routes to
        // WelcomeActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(ParseUser.getCurrentUser());
        assertTrue(activity.isFinishing());
        Robolectric.buildActivity(DispatchActivity.class, nextStarted(DispatchActivity.class)).setup();
        nextStarted(WelcomeActivity.class);
    }

    @Test
    public void deviceWithoutCameraOrGallery() throws Exception {
        startAtSelfieStep(false);

        // Neither: the dialog that says so, closed by its OK.
        activity.findViewById(R.id.imgSelfie).performClick();
        // With neither source installed, the tap shows an unsupported-device dialog instead of a
        // chooser, and closing it starts nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialogNoPhotoDeviceUnsupportedTitle),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A gallery but no camera: the gallery opens at once.
        installApp(Intent.ACTION_PICK, "image/*");
        // With only a gallery, the tap starts the pick directly with no chooser, so
        // startedForResult reads it without a dialog click.
        activity.findViewById(R.id.imgSelfie).performClick();
        ShadowActivity.IntentForResult pick = startedForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(89, pick.requestCode);
    }
}
