package com.tallevio.mission;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.Circle;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.tallevio.DispatchActivity;
import com.tallevio.RemoteConfig;
import com.tallevio.ServerTest;
import com.tallevio.android.R;
import com.tallevio.message.ComposeMessageActivity;
import com.tallevio.message.MessageDetailActivity;
import com.tallevio.message.PickFloatingActivity;
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.notification.ParseNotification;
import com.tallevio.notification.types.BaseNotification;
import com.tallevio.tracking.TrackingSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The delivery from the messenger's accept to the recipient's review, each party on its own
 * screens with its own user logged in, and the ways a mission ends early. The sender, recipient
 * and messenger are Sam, Rita and Max.
 */
public class MissionFlowTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager shown =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final MissionState mission = MissionState.from(app);
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private static String userId(String session) throws Exception {
        return rest(session, "GET", "/users/me", null).getString("objectId");
    }

    /** A message Sam assigned to Max for Rita. */
    private static Delivery assigned() throws Exception {
        Delivery d = new Delivery();
        String[][] names = {{d.sender, "Sam"}, {d.recipient, "Rita"}, {d.messenger, "Max"}};
        for (String[] name : names)
            rest("PUT", "/users/" + userId(name[0]), new JSONObject().put("firstName", name[1]));
        d.call(d.sender, "assignMessageToMessenger",
                new JSONObject().put("messengerId", Delivery.publicUser(d.messenger).getString("objectId")));
        return d;
    }

    /** Max takes the message on the server, and his device is on the mission, as his accept leaves them. */
    private Delivery accept(Delivery d) throws Exception {
        d.call(d.messenger, "acceptMission", new JSONObject());
        ParseUser.become(d.messenger);
        mission.startMission(d.messageId, "Rita");
        return d;
    }

    /** Rita opted in, and Max's device got the push that starts the delivery. */
    private void optedIn(Delivery d) throws Exception {
        d.call(d.recipient, "authorizeDelivery", new JSONObject().put("authorized", true));
        push(d.notification("rad"));
        assertTrue(mission.isInDelivery());
    }

    /** The push of the row reaches the current user's device (started services before it are done). */
    private void push(JSONObject row) throws Exception {
        shadowOf(app).clearStartedServices();
        receivePush(row.getJSONObject("payload"));
    }

    /**
     * The screen the notification of the row opens for the current user. (The tests share one
     * device, so each party's screen is opened from its row here, not from a shown notification.)
     */
    private Intent opens(JSONObject row) throws Exception {
        ParseNotification notification = ParseNotification.createQuery().get(row.getString("objectId"));
        return BaseNotification.create(app, notification).createIntent(true);
    }

    /** The screen the ongoing mission notification opens, or null when none is shown. */
    private String ongoing() {
        Notification notification = shown.getNotification(27397);
        return notification == null ? null
                : shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the app: every screen opened goes through onPause, onStop and onDestroy. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened)
            controller.pause().stop().destroy();
        opened.clear();
    }

    /**
     * Waits until the code starts the screen, and takes every start up to then (an open screen of
     * another party may start its own meanwhile).
     */
    private Intent started(Class<? extends Activity> screen) throws Exception {
        Intent[] found = {null};
        waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
                if (screen.getName().equals(next.getComponent().getClassName()))
                    found[0] = next;
            return found[0] != null;
        });
        return found[0];
    }

    /** Max's waiting screen, once its own load of the message has ended. */
    private MessengerScreenWaitOptInActivity waitingScreen() throws Exception {
        MessengerScreenWaitOptInActivity waiting = start(MessengerScreenWaitOptInActivity.createIntent(app));
        MessageLoader load = (MessageLoader) waiting.getLoaderManager().<MessageLoadResult>getLoader(9217);
        waitFor(() -> !load.isResultMissing());
        return waiting;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String status(JSONObject row) throws Exception {
        return rest("GET", "/classes/Notification/" + row.getString("objectId"), null).getString("status");
    }

    private static int count(Delivery d, String type) throws Exception {
        return query("Notification", new JSONObject().put("type", type)
                .put("message", pointer("Message", d.messageId))).length();
    }

    @Test
    public void deliveryRunsFromAcceptToReviewEachPartyOnItsScreen() throws Exception {
        Delivery d = assigned();

        // Max accepts on the message his assignment notification opens, and waits for Rita.
        ParseUser.become(d.messenger);
        MessageDetailActivity detail = start(opens(d.notification("mar")));
        View accept = detail.findViewById(R.id.btnMessageAction);
        waitFor(() -> accept.getVisibility() == View.VISIBLE);
        accept.performClick();
        waitFor(detail::isFinishing);
        assertEquals("deliveryAuthorization", d.messageStatus());
        assertEquals(d.messageId, mission.getActiveMessageId());
        assertEquals(MessengerScreenWaitOptInActivity.class.getName(), ongoing());
        MessengerScreenWaitOptInActivity waiting = start(started(MessengerScreenWaitOptInActivity.class));
        assertEquals("Rita", text(waiting, R.id.txtRecipient));
        assertFalse(text(waiting, R.id.txtTimeRemaining).isEmpty());
        // The screen's own load of the message ends while Max is still the user on the device.
        MessageLoader load = (MessageLoader) waiting.getLoaderManager().<MessageLoadResult>getLoader(9217);
        waitFor(() -> !load.isResultMissing());

        // Rita says yes on the opt-in request and is back at her notifications; her device starts
        // fine tracking.
        ParseUser.become(d.recipient);
        RecipientOptInRequestActivity optIn = start(opens(d.notification("sft")));
        optIn.findViewById(R.id.btnYes).performClick();
        started(NotificationActionsActivity.class);
        assertTrue(optIn.isFinishing());
        assertEquals("delivering", d.messageStatus());
        assertTrue(TrackingSettings.getInstance(app).isFineTrackingActive());
        long seenAt = System.currentTimeMillis() - 2 * DateUtils.HOUR_IN_MILLIS;
        rest("PUT", "/users/" + userId(d.recipient), new JSONObject()
                .put("lastLocation", new JSONObject().put("__type", "GeoPoint").put("latitude", 46.5).put("longitude", 6.6))
                .put("lastLocationAccuracy", 25)
                .put("lastLocationAt", new JSONObject().put("__type", "Date").put("iso", Instant.ofEpochMilli(seenAt).toString())));

        // Max's waiting screen moves on when the opt-in reaches his device; "let's start" opens the map.
        ParseUser.become(d.messenger);
        JSONObject rad = d.notification("rad");
        push(rad);
        assertEquals(MissionActivity.class.getName(), ongoing());
        MessengerScreenRecipientOptedInActivity optedIn = start(started(MessengerScreenRecipientOptedInActivity.class));
        waitFor(() -> "read".equals(status(rad)));
        optedIn.findViewById(R.id.btnLetsStart).performClick();
        MissionActivity map = start(started(MissionActivity.class));
        waitFor(() -> map.targetMarker != null);
        assertEquals("Rita", map.targetMarker.getTitle());
        assertEquals(46.5, map.targetMarker.getPosition().latitude, 1e-6);
        assertEquals(DateUtils.getRelativeTimeSpanString(seenAt).toString(), map.targetMarker.getSnippet());
        Field circle = MissionActivity.class.getDeclaredField("accuracyCircle");
        circle.setAccessible(true);
        assertEquals(25, ((Circle) circle.get(map)).getRadius(), 1e-6);

        // Found her, read the message, delivered it.
        assertTrue(clickToolbarItem(map, R.id.action_done));
        String body = text(map, R.id.txtMessageBody);
        assertTrue(body, body.contains("Sam") && body.endsWith("Hello"));
        assertTrue(clickToolbarItem(map, R.id.action_done));
        map.findViewById(R.id.btnConfirmMissionSuccess).performClick();
        waitFor(map::isFinishing);
        assertEquals("waitingForReview", d.messageStatus());
        assertFalse(mission.isInMission());
        assertNull(ongoing());

        // Rita confirms the delivery and gives Max four stars of five.
        ParseUser.become(d.recipient);
        JSONObject rfr = d.notification("rfr");
        holdBackgroundWork();
        RecipientReviewMessengerActivity review = start(opens(rfr));
        // "No" tapped before the notification has loaded sends nothing.
        review.findViewById(R.id.btnNo).performClick();
        releaseBackgroundWork();
        waitFor(() -> review.findViewById(R.id.progressOverlay).getVisibility() == View.GONE);
        assertEquals("Max", text(review, R.id.txtRememberMessenger));
        assertEquals("Sam", text(review, R.id.txtSender));
        review.findViewById(R.id.btnYes).performClick();
        ((RatingBar) review.findViewById(R.id.rating)).setRating(4);
        assertTrue(clickToolbarItem(review, R.id.action_done));
        waitFor(review::isFinishing);
        assertEquals("archived", d.messageStatus());
        waitFor(() -> "read".equals(status(rfr)));
        JSONObject max = rest("GET", "/classes/PublicUser/" + Delivery.publicUser(d.messenger).getString("objectId"), null);
        assertEquals(1, max.getInt("deliveryCount"));
        assertEquals(1, max.getInt("ratingCount"));
        assertEquals(0.8, max.getDouble("rating"), 1e-6);
        assertEquals(1, count(d, "mcn"));
    }

    @Test
    public void missionGivenUpOrTakenBackFloatsTheMessage() throws Exception {
        // Max gives up while waiting; Sam is told, and Rita's request now says it was cancelled.
        Delivery d = accept(assigned());
        MessengerScreenWaitOptInActivity waiting = start(MessengerScreenWaitOptInActivity.createIntent(app));
        waiting.findViewById(R.id.btnDismissMission).performClick();
        waitFor(() -> !mission.isInMission() && "floating".equals(d.messageStatus()));
        assertEquals(1, count(d, "mrm"));
        ParseUser.become(d.recipient);
        start(opens(d.notification("sft")));
        started(RecipientScreenMissionCancelledActivity.class);

        // Max gives up on the map: "sorry I can't".
        ParseUser.become(d.messenger);
        optedIn(accept(d));
        MissionActivity map = start(MissionActivity.newIntent(app, d.messageId));
        waitFor(() -> !text(map, R.id.txtHeaderTargetName).isEmpty());
        map.findViewById(R.id.btnCancelMission).performClick();
        Dialog sorry = ShadowDialog.getLatestDialog();
        sorry.findViewById(R.id.btnSorryICant).performClick();
        waitFor(() -> !mission.isInMission() && "floating".equals(d.messageStatus()));
        assertTrue(map.isFinishing());
        assertEquals(2, count(d, "mrm"));

        // Sam takes the message back while Max delivers: the map tells Max the mission was aborted.
        optedIn(accept(d));
        d.call(d.sender, "rejectMission", new JSONObject());
        start(MissionActivity.newIntent(app, d.messageId));
        assertEquals("Rita", started(MessengerScreenMissionAbortedActivity.class).getStringExtra("targetName"));
        assertFalse(mission.isInMission());
    }

    @Test
    public void optingOutFloatsTheMessageAndTheWaitingMessengerIsToldSo() throws Exception {
        Delivery d = accept(assigned());
        MessengerScreenWaitOptInActivity waiting = start(MessengerScreenWaitOptInActivity.createIntent(app));
        // The screen's own load of the message ends while Max is still the user on the device.
        waitFor(() -> "Rita".equals(text(waiting, R.id.txtRecipient)));

        ParseUser.become(d.recipient);
        JSONObject sft = d.notification("sft");
        RecipientOptInRequestActivity optIn = start(opens(sft));
        optIn.findViewById(R.id.btnNo).performClick();
        waitFor(optIn::isFinishing);
        assertEquals("floating", d.messageStatus());
        waitFor(() -> "read".equals(status(sft)));

        ParseUser.become(d.messenger);
        JSONObject rdd = d.notification("rdd");
        push(rdd);
        assertFalse(mission.isInMission());
        Intent optedOut = started(MessengerScreenRecipientOptedOutActivity.class);
        assertEquals(rdd.getString("objectId"), optedOut.getStringExtra("notificationId"));
        assertEquals("Rita", optedOut.getStringExtra("recipientName"));
    }

    @Test
    public void aDeliveryCompletedOnAnOutdatedCopyIsReloadedThenCompleted() throws Exception {
        Delivery d = accept(assigned());
        // Max's device keeps the message as it was while he waited for Rita.
        waitingScreen();
        optedIn(d);

        // The map opens on that copy while the server can't be read, then delivers once it can.
        rest("PUT", "/classes/Message/" + d.messageId, new JSONObject().put("ACL", new JSONObject()));
        MissionActivity map = start(MissionActivity.newIntent(app, d.messageId));
        waitFor(() -> !text(map, R.id.txtHeaderTargetName).isEmpty());
        rest("PUT", "/classes/Message/" + d.messageId, new JSONObject().put("ACL", new JSONObject()
                .put("*", new JSONObject().put("read", true).put("write", true))));
        assertTrue(clickToolbarItem(map, R.id.action_done));
        assertTrue(clickToolbarItem(map, R.id.action_done));
        map.findViewById(R.id.btnConfirmMissionSuccess).performClick();
        waitFor(map::isFinishing);
        assertEquals("waitingForReview", d.messageStatus());
    }

    @Test
    public void backWhileTheAnswerIsSentShowsTheQuestionAgain() throws Exception {
        Delivery d = accept(assigned());
        ParseUser.become(d.recipient);
        RecipientOptInRequestActivity optIn = start(opens(d.notification("sft")));
        waitFor(() -> optIn.notification != null);
        holdBackgroundWork();
        optIn.findViewById(R.id.btnNo).performClick();
        optIn.onBackPressed();
        assertEquals(View.VISIBLE, optIn.findViewById(R.id.boxContent).getVisibility());
        assertEquals(View.GONE, optIn.findViewById(R.id.progress).getVisibility());
        assertFalse(optIn.isFinishing());
    }

    @Test
    public void givingUpOnAMessageDeletedMeanwhileStillEndsTheMission() throws Exception {
        Delivery d = accept(assigned());
        MessengerScreenWaitOptInActivity waiting = waitingScreen();
        rest(d.sender, "DELETE", "/classes/Message/" + d.messageId, null);
        waiting.findViewById(R.id.btnDismissMission).performClick();
        waitFor(() -> !mission.isInMission());
    }

    @Test
    public void homepageOpensTheMissionAndEndsItWhenExpiredOrDeleted() throws Exception {
        Delivery d = accept(assigned());
        MissionHomepageActivity home = start(dispatch());
        waitFor(() -> !text(home, R.id.txtTimeRemaining).isEmpty());
        home.findViewById(R.id.btnCheckMission).performClick();
        started(MessengerScreenWaitOptInActivity.class);
        optedIn(d);
        home.findViewById(R.id.btnCheckMission).performClick();
        assertEquals(d.messageId, started(MissionActivity.class).getStringExtra("messageId"));

        // Past its time, the mission is given up on the server and on the device.
        closeScreens();
        rest("PUT", "/classes/Message/" + d.messageId, new JSONObject().put("currentStatusExpiresAt",
                new JSONObject().put("__type", "Date").put("iso", "2020-01-01T00:00:00.000Z")));
        MissionHomepageActivity expired = start(MissionHomepageActivity.createIntent(app));
        started(MessengerScreenMissionExpiredActivity.class);
        assertTrue(expired.isFinishing());
        assertFalse(mission.isInMission());
        waitFor(() -> "floating".equals(d.messageStatus()));

        // A message deleted meanwhile (and not in this device's cache) ends the mission with its toast.
        closeScreens();
        ParseQuery.clearAllCachedResults();
        mission.startMission(d.messageId, "Rita");
        rest("DELETE", "/classes/Message/" + d.messageId, null);
        start(MissionHomepageActivity.createIntent(app));
        waitForToast(R.string.toastErrorMessageDoNotExistAnymore);
        assertFalse(mission.isInMission());
        started(DispatchActivity.class);
    }

    @Test
    public void noticeScreensMarkTheirNotificationReadAndLeadOn() throws Exception {
        Delivery d = assigned();
        d.call(d.messenger, "acceptMission", new JSONObject());

        // Sam: picked up, then the details.
        ParseUser.become(d.sender);
        JSONObject mam = d.notification("mam");
        SenderScreenMessagePickedUpActivity pickedUp = start(opens(mam));
        assertEquals("Rita", text(pickedUp, R.id.txtRecipient));
        assertEquals("Max", text(pickedUp, R.id.txtMessenger));
        pickedUp.findViewById(R.id.btnSeeDetails).performClick();
        assertEquals(d.messageId, started(MessageDetailActivity.class).getStringExtra("messageId"));
        waitFor(() -> "read".equals(status(mam)));

        // Max: Rita opted out, so on to the floating messages.
        d.call(d.recipient, "authorizeDelivery", new JSONObject().put("authorized", false));
        ParseUser.become(d.messenger);
        JSONObject rdd = d.notification("rdd");
        MessengerScreenRecipientOptedOutActivity optedOut = start(opens(rdd));
        assertEquals("Rita", text(optedOut, R.id.txtRecipient));
        optedOut.findViewById(R.id.btnCheckFloating).performClick();
        started(PickFloatingActivity.class);
        waitFor(() -> "read".equals(status(rdd)));

        // Sam: Max gave up and the message floats, so another messenger can be chosen.
        d.call(d.messenger, "acceptMission", new JSONObject());
        d.call(d.messenger, "rejectMission", new JSONObject());
        ParseUser.become(d.sender);
        JSONObject mrm = d.notification("mrm");
        SenderScreenMissionFailedActivity failed = start(opens(mrm));
        View chooseAnother = failed.findViewById(R.id.btnChooseAnotherSomebody);
        waitFor(() -> chooseAnother.getVisibility() == View.VISIBLE);
        assertEquals("Max", text(failed, R.id.txtMessenger));
        assertEquals("Rita", text(failed, R.id.txtRecipient));
        chooseAnother.performClick();
        started(ComposeMessageActivity.class);
        waitFor(() -> "read".equals(status(mrm)));
        // "See message" tapped before the notice has loaded: the detail loads it through the notification.
        holdBackgroundWork();
        start(opens(mrm)).findViewById(R.id.btnSeeMessage).performClick();
        assertEquals(mrm.getString("objectId"), started(MessageDetailActivity.class).getStringExtra("notificationId"));
        releaseBackgroundWork();

        // Sam: delivered at last; the share carries the website.
        d.call(d.messenger, "acceptMission", new JSONObject());
        d.call(d.recipient, "authorizeDelivery", new JSONObject().put("authorized", true));
        d.call(d.messenger, "messageDelivered", new JSONObject());
        d.call(d.recipient, "reviewMessenger", new JSONObject().put("deliveryVerified", true).put("rating", 1));
        ResolveInfo shareApp = new ResolveInfo();
        shareApp.activityInfo = new ActivityInfo();
        shareApp.activityInfo.packageName = "share.app";
        shareApp.activityInfo.name = "Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), shareApp);
        JSONObject mcn = d.notification("mcn");
        SenderScreenMissionCompleteActivity complete = start(opens(mcn));
        assertEquals("Rita", text(complete, R.id.txtRecipient));
        complete.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(complete).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(RemoteConfig.getWebsiteUrl()));
        waitFor(() -> "read".equals(status(mcn)));

        // Without a notification: expired, aborted, and the recipient's mission cancelled.
        start(MessengerScreenMissionExpiredActivity.createIntent(app)).findViewById(R.id.btnCheckFloating).performClick();
        started(PickFloatingActivity.class);
        MessengerScreenMissionAbortedActivity aborted = start(MessengerScreenMissionAbortedActivity.createIntent(app, "Rita"));
        assertEquals("Rita", text(aborted, R.id.txtTargetName));
        aborted.findViewById(R.id.btnOk).performClick();
        assertTrue(aborted.isFinishing());
        start(RecipientScreenMissionCancelledActivity.createIntent(app)).findViewById(R.id.btnBackToHome).performClick();
        started(DispatchActivity.class);
    }
}
