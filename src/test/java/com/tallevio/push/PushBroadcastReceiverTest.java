/*
 * Checks how incoming pushes become notifications. A push payload taken from a server notification
 * row is handed to receivePush, and the shown notification is checked for its title, the screen
 * its content intent opens and its actions, plus its effect on the group count, the mission state
 * and the change broadcasts. push looks the notification up under the hash code of the row's
 * objectId, and targetOf reads the component class of any PendingIntent's saved intent. Deliveries
 * move on through cloud calls made as the sender, messenger or recipient, and ParseUser.become
 * picks which user's device receives the next push.
 */
package com.tallevio.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.parse.ParseUser;
import com.tallevio.DispatchActivity;
import com.tallevio.ServerTest;
import com.tallevio.android.R;
import com.tallevio.message.MessageDetailActivity;
import com.tallevio.mission.MessengerScreenRecipientOptedInActivity;
import com.tallevio.mission.MessengerScreenRecipientOptedOutActivity;
import com.tallevio.mission.MissionState;
import com.tallevio.mission.RecipientOptInRequestActivity;
import com.tallevio.mission.RecipientReviewMessengerActivity;
import com.tallevio.mission.SenderScreenMessagePickedUpActivity;
import com.tallevio.mission.SenderScreenMissionCompleteActivity;
import com.tallevio.mission.SenderScreenMissionFailedActivity;
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.ParseNotification;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushBroadcastReceiverTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager shown =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * Number of local change broadcasts seen in this test; each test runs on a new instance, so it
     * starts at zero.
     */
    private int changes;

    @Before
    public void countChangeBroadcasts() {
        // Registered before each test so every change broadcast caused by a push is counted;
        // LocalBroadcastManager delivers them through the main looper, so counts are read only
        // after idling.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes++;
            }
        }, ParseNotification.changeFilter);
    }

    private static String targetOf(PendingIntent pending) {
        // Works for content and action intents alike, returning the class name of the component
        // the saved intent targets.
        return shadowOf(pending).getSavedIntent().getComponent().getClassName();
    }

    /** Pushes the row to the current user's device; the notification shown for it opens the target. */
    private Notification push(JSONObject row, int title, Class<?> target) throws Exception {
        receivePush(row.getJSONObject("payload"));
        // The notification id is the hash code of the row's objectId, the same rule the handling
        // tests use; the title is compared against the string resource, so the check follows the
        // app's own text.
        Notification notification = shown.getNotification(row.getString("objectId").hashCode());
        assertEquals(app.getString(title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(target.getName(), targetOf(notification.contentIntent));
        return notification;
    }

    private static JSONObject messenger(Delivery d) throws Exception {
        // Builds the cloud call argument that names the messenger by the objectId of their public
        // user.
        return new JSONObject().put("messengerId", Delivery.publicUser(d.messenger).getString("objectId"));
    }

    @Test
    public void senderPushesAreShownUnderTheGroupSummaryAndBroadcast() throws Exception {
        Delivery d = new Delivery();
        d.call(d.sender, "assignMessageToMessenger", messenger(d));
        d.call(d.messenger, "acceptMission", new JSONObject());
        // From here on the sender's device receives the pushes, and both go under one group.
        ParseUser.become(d.sender);
        push(d.notification("mam"), R.string.notifMAMtitle, SenderScreenMessagePickedUpActivity.class);

        d.call(d.messenger, "rejectMission", new JSONObject());
        push(d.notification("mrm"), R.string.notifMRMtitle, SenderScreenMissionFailedActivity.class);

        // The notification under id 27398 is an inbox-style summary with one line per
        // notification, here two, and its content intent opens NotificationActionsActivity.
        Notification summary = shown.getNotification(27398);
        assertEquals("android.app.Notification$InboxStyle", summary.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(2, summary.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertEquals(NotificationActionsActivity.class.getName(), targetOf(summary.contentIntent));
        assertEquals(2, NotificationGroup.getInstance(app).getCount());
        // Change broadcasts are delivered only when the main looper runs, so idling first makes
        // the count of 2, one per push, reliable.
        shadowOf(getMainLooper()).idle();
        assertEquals(2, changes);
    }

    @Test
    public void pushesAlongADeliveryOpenTheScreenForTheirTypeAndCarryTheirActions() throws Exception {
        Delivery d = new Delivery();
        d.call(d.sender, "assignMessageToMessenger", messenger(d));
        // Each step advances the delivery by a cloud call and checks the push it created: its
        // title resource, the screen it opens and, for "mar" and "sft", the action strings their
        // buttons broadcast.
        Notification mar = push(d.notification("mar"), R.string.notifMARtitle, MessageDetailActivity.class);
        assertEquals("com.tallevio.android.intent.REJECT_MISSION",
                shadowOf(mar.actions[0].actionIntent).getSavedIntent().getAction());

        d.call(d.messenger, "acceptMission", new JSONObject());
        ParseUser.become(d.recipient);
        Notification sft = push(d.notification("sft"), R.string.notifSTFtitle, RecipientOptInRequestActivity.class);
        // Opt in is the first action and opt out the second, the order in which the handling tests
        // tap them.
        assertEquals("com.tallevio.android.intent.MISSION_OPT_IN",
                shadowOf(sft.actions[0].actionIntent).getSavedIntent().getAction());
        assertEquals("com.tallevio.android.intent.MISSION_OPT_OUT",
                shadowOf(sft.actions[1].actionIntent).getSavedIntent().getAction());

        // The recipient authorises, and once the messenger reports the message delivered the
        // recipient gets an "rfr" row.
        d.call(d.recipient, "authorizeDelivery", new JSONObject().put("authorized", true));
        d.call(d.messenger, "messageDelivered", new JSONObject());
        push(d.notification("rfr"), R.string.notifRFRtitle, RecipientReviewMessengerActivity.class);

        // A verified delivery with a rating of 1 yields the sender's "mcn" row.
        d.call(d.recipient, "reviewMessenger", new JSONObject().put("deliveryVerified", true).put("rating", 1));
        ParseUser.become(d.sender);
        push(d.notification("mcn"), R.string.notifMCNtitle, SenderScreenMissionCompleteActivity.class);
    }

    @Test
    public void answersToTheOptInMoveTheMessengersMission() throws Exception {
        Delivery d = new Delivery();
        // The messenger's local mission state; startMission with this message id puts the device
        // in the mission that the following pushes end or move to delivery.
        MissionState mission = MissionState.from(app);
        d.call(d.sender, "assignMessageToMessenger", messenger(d));
        d.call(d.messenger, "acceptMission", new JSONObject());
        mission.startMission(d.messageId, "Ann");

        // Opted out: the mission ends, the messenger is told, and the waiting screen reads the rdd id.
        d.call(d.recipient, "authorizeDelivery", new JSONObject().put("authorized", false));
        JSONObject rdd = d.notification("rdd");
        push(rdd, R.string.notifRDDtitle, MessengerScreenRecipientOptedOutActivity.class);
        // The "rdd" push ends the local mission and stores its row id, which the opted-out screen
        // reads.
        assertFalse(mission.isInMission());
        assertEquals(rdd.getString("objectId"), mission.getDeliveryRddNotificationId());

        // Taken again and opted in: the delivery starts, and the messenger is told.
        d.call(d.messenger, "acceptMission", new JSONObject());
        mission.startMission(d.messageId, "Ann");
        d.call(d.recipient, "authorizeDelivery", new JSONObject().put("authorized", true));
        JSONObject rad = d.notification("rad");
        push(rad, R.string.notifRADtitle, MessengerScreenRecipientOptedInActivity.class);
        // The "rad" push moves the mission into delivery and stores that row's id.
        assertTrue(mission.isInDelivery());
        assertEquals(rad.getString("objectId"), mission.getDeliveryRadNotificationId());
    }

    @Test
    public void aPushDuringAMissionIsShownToo() throws Exception {
        Delivery d = new Delivery();
        // A mission for a different message is running; the "mar" push for this one is still shown
        // and counted.
        MissionState.from(app).startMission("another", "Bo");
        d.call(d.sender, "assignMessageToMessenger", messenger(d));
        push(d.notification("mar"), R.string.notifMARtitle, MessageDetailActivity.class);
        assertEquals(1, NotificationGroup.getInstance(app).getCount());
    }

    @Test
    public void pushThatFailsItsChecksShowsNothing() throws Exception {
        Delivery d = new Delivery();
        d.call(d.sender, "assignMessageToMessenger", messenger(d));
        // Deleting the sender's profile image with the REST "Delete" op makes the later "mar" push
        // fail the checks it goes through before anything is shown.
        rest("PUT", "/classes/PublicUser/" + Delivery.publicUser(d.sender).getString("objectId"),
                new JSONObject().put("profileImage", new JSONObject().put("__op", "Delete")));

        JSONObject mar = d.notification("mar");
        receivePush(mar.getJSONObject("payload"));
        // Idling lets any deferred work from the push run before the test asserts that nothing was
        // shown, counted or broadcast.
        shadowOf(getMainLooper()).idle();
        assertNull(shown.getNotification(mar.getString("objectId").hashCode()));
        assertEquals(0, NotificationGroup.getInstance(app).getCount());
        assertEquals(0, changes);
    }

    @Test
    public void plainPushIsShownAndOpensTheAppThroughDispatch() throws Exception {
        // A payload with only a title and an alert, not taken from a notification row.
        receivePush(new JSONObject().put("title", "News").put("alert", "Hello there"));

        assertEquals(1, shown.size());
        Notification notification = shown.getAllNotifications().get(0);
        assertEquals("News", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The content intent is a broadcast; sending it and idling makes its receiver start
        // DispatchActivity.
        app.sendBroadcast(shadowOf(notification.contentIntent).getSavedIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals(DispatchActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
