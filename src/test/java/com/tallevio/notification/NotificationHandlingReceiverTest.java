/*
 * Drives notification action and dismiss handling end to end against a test server. Each test
 * builds a delivery, pushes one of its notification rows to the device, then fires the
 * PendingIntent the shown notification carries, as the system would on a tap or swipe. push,
 * shownFor and fire work together: shown notifications are looked up under the hash code of the
 * row's objectId, and fire broadcasts the saved intent, then idles the main looper so the
 * receivers run before the test goes on. Server-side effects are awaited with waitFor because they
 * land after the broadcast returns, while effects on the shown notifications are asserted at once.
 */
package com.tallevio.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.parse.ParseUser;
import com.tallevio.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class NotificationHandlingReceiverTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of the system notification manager, which records what the app posts
     * and cancels so tests can look notifications up by id.
     */
    private final ShadowNotificationManager shown =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Pushes the row to the current user's device and returns the notification shown for it. */
    private Notification push(JSONObject row) throws Exception {
        receivePush(row.getJSONObject("payload"));
        return shownFor(row);
    }

    /**
     * Notifications are posted under the hash code of the row's objectId, so this returns null
     * once the app has cancelled the one for this row.
     */
    private Notification shownFor(JSONObject row) throws Exception {
        return shown.getNotification(row.getString("objectId").hashCode());
    }

    /** What the system does when the user taps an action or swipes a notification away. */
    private void fire(PendingIntent pending) {
        app.sendBroadcast(shadowOf(pending).getSavedIntent());
        // Idling runs the receiver work posted to the main looper; without it the assertions after
        // fire would still see the state from before the tap.
        shadowOf(getMainLooper()).idle();
    }

    private static String status(JSONObject row) throws Exception {
        // Reads the row fresh from the server by REST, so the status reflects what the handling
        // saved rather than any local copy.
        return rest("GET", "/classes/Notification/" + row.getString("objectId"), null).getString("status");
    }

    /**
     * Every test starts from a delivery whose sender has assigned the message to the messenger,
     * after which its notification rows are fetched by type.
     */
    private static Delivery assigned() throws Exception {
        Delivery d = new Delivery();
        d.call(d.sender, "assignMessageToMessenger",
                new JSONObject().put("messengerId", Delivery.publicUser(d.messenger).getString("objectId")));
        return d;
    }

    @Test
    public void refusingTheMissionFloatsTheMessage() throws Exception {
        Delivery d = assigned();
        JSONObject mar = d.notification("mar");

        // The first action of the "mar" notification: afterwards the message is floating again,
        // the row is read, an "mrm" row exists and the shown notification is gone.
        fire(push(mar).actions[0].actionIntent);

        waitFor(() -> "floating".equals(d.messageStatus()) && "read".equals(status(mar)));
        assertNotNull(d.notification("mrm"));
        assertNull(shownFor(mar));
    }

    @Test
    public void optingOutFloatsTheMessageAndOptingInStartsTheDelivery() throws Exception {
        Delivery d = assigned();
        d.call(d.messenger, "acceptMission", new JSONObject());
        ParseUser.become(d.recipient);
        JSONObject first = d.notification("sft");

        // The second action of the "sft" notification: the message floats again and an "rdd" row
        // is created.
        fire(push(first).actions[1].actionIntent);

        waitFor(() -> "floating".equals(d.messageStatus()) && "read".equals(status(first)));
        assertNotNull(d.notification("rdd"));
        assertNull(shownFor(first));

        // The messenger takes the mission again so that a fresh "sft" row exists for the opt-in
        // path.
        d.call(d.messenger, "acceptMission", new JSONObject());
        JSONObject second = d.notification("sft");

        // The first action opts in: the message moves to delivering and a "rad" row follows.
        fire(push(second).actions[0].actionIntent);

        waitFor(() -> "delivering".equals(d.messageStatus()) && "read".equals(status(second)));
        assertNotNull(d.notification("rad"));
    }

    @Test
    public void dismissingOneMarksItReadWithTheChangeBroadcastAndDismissingTheGroupClearsIt() throws Exception {
        Delivery d = assigned();
        d.call(d.messenger, "acceptMission", new JSONObject());
        ParseUser.become(d.sender);
        JSONObject mam = d.notification("mam");
        Notification pickedUp = push(mam);
        d.call(d.messenger, "rejectMission", new JSONObject());
        JSONObject mrm = d.notification("mrm");
        push(mrm);
        // Read while both notifications are still shown under id 27398; its delete intent is what
        // swiping away the whole group sends.
        PendingIntent dismissGroup = shown.getNotification(27398).deleteIntent;
        // A one-element array, so the anonymous receiver can increment a count that the waitFor
        // lambda reads.
        int[] changes = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes[0]++;
            }
        }, ParseNotification.changeFilter);

        // Dismissing one notification cancels it and drops the group count from 2 to 1 straight
        // away; the read status and the single change broadcast arrive later, hence waitFor.
        fire(pickedUp.deleteIntent);

        assertNull(shownFor(mam));
        assertEquals(1, NotificationGroup.getInstance(app).getCount());
        waitFor(() -> "read".equals(status(mam)) && changes[0] == 1);

        fire(dismissGroup);

        assertNull(shownFor(mrm));
        assertEquals(0, NotificationGroup.getInstance(app).getCount());
        // Dismissing the group clears what is shown and the count, but unlike the single dismissal
        // it leaves the remaining row "sent" on the server.
        assertEquals("sent", status(mrm));
    }
}
