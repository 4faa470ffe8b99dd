package com.tallevio.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;
import com.tallevio.ServerTest;
import com.tallevio.android.R;
import com.tallevio.mission.MessengerScreenWaitOptInActivity;
import com.tallevio.mission.MissionState;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageListsAndDetailTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static JSONObject geo(double lat, double lon) throws Exception {
        return new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", lon);
    }

    private static JSONObject now() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("__type", "Date").put("iso", format.format(new Date()));
    }

    private static void placeUser(String session, double lat, double lon) throws Exception {
        rest("PUT", "/users/" + rest(session, "GET", "/users/me", null).getString("objectId"), new JSONObject().put("lastLocation", geo(lat, lon)).put("lastLocationAt", now()));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MessageDetailActivity openDetail(String messageId) throws Exception {
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class,
                MessageDetailActivity.createIntent(RuntimeEnvironment.getApplication(), messageId)).setup().get();
        waitFor(() -> activity.findViewById(R.id.boxMessageDetail).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void outboxListsTheSendersMessagesAndOpensThem() throws Exception {
        ParseUser me = logInNewUser(onboardedUser());
        JSONObject sender = Delivery.publicUser(me.getSessionToken());
        String draft = rest("POST", "/classes/Message", new JSONObject().put("status", "created").put("body", "Draft")
                .put("sender", sender)).getString("objectId");
        rest("POST", "/classes/Message", new JSONObject().put("status", "floating").put("body", "Float")
                .put("sender", sender));

        OutboxActivity activity = Robolectric.buildActivity(OutboxActivity.class, OutboxActivity.createIntent(app)).setup().get();
        RecyclerView list = activity.findViewById(R.id.listOutbox);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("Floating", ((TextView) list.getChildAt(1).findViewById(R.id.txtStatus)).getText().toString());
        assertEquals("Draft", ((TextView) list.getChildAt(2).findViewById(R.id.txtStatus)).getText().toString());

        list.getChildAt(2).performClick();
        Intent compose = nextStarted();
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(draft, compose.getStringExtra("messageId"));
        assertEquals("WRITE", compose.getStringExtra("startingScreen"));

        list.getChildAt(1).performClick();
        assertEquals(MessageDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theMessengerAcceptsAnAssignedMission() throws Exception {
        Delivery delivery = new Delivery();
        delivery.call(delivery.sender, "assignMessageToMessenger", new JSONObject()
                .put("messengerId", Delivery.publicUser(delivery.messenger).getString("objectId")));

        MessageDetailActivity activity = openDetail(delivery.messageId);
        assertEquals("Hello", text(activity, R.id.txtMessageBody));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boxHeader).getVisibility());
        assertEquals("Accept the mission", text(activity, R.id.btnMessageAction));
        activity.findViewById(R.id.btnMessageAction).performClick();

        Intent next = nextStarted();
        assertEquals(MessengerScreenWaitOptInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("deliveryAuthorization", delivery.messageStatus());
        assertTrue(MissionState.isMissionActive(app));
        assertEquals(6993, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        MissionState.from(app).endMission();
    }

    @Test
    public void theMessengerRefusesAnAssignedMission() throws Exception {
        Delivery delivery = new Delivery();
        delivery.call(delivery.sender, "assignMessageToMessenger", new JSONObject()
                .put("messengerId", Delivery.publicUser(delivery.messenger).getString("objectId")));

        MessageDetailActivity activity = openDetail(delivery.messageId);
        assertTrue(clickToolbarItem(activity, R.id.action_delete));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(activity::isFinishing);
        assertEquals("floating", delivery.messageStatus());
        assertEquals(6993, shadowOf(activity).getResultCode());
        assertFalse(MissionState.isMissionActive(app));
    }

    @Test
    public void theSenderDeletesAFloatingMessage() throws Exception {
        ParseUser me = logInNewUser(onboardedUser());
        String messageId = rest("POST", "/classes/Message", new JSONObject().put("status", "floating").put("body", "Gone")
                .put("sender", Delivery.publicUser(me.getSessionToken())).put("ACL", new JSONObject()
                        .put("*", new JSONObject().put("read", true))
                        .put(me.getObjectId(), new JSONObject().put("read", true).put("write", true))))
                .getString("objectId");

        MessageDetailActivity activity = openDetail(messageId);
        assertEquals("Choose a messenger", text(activity, R.id.btnMessageAction));
        assertTrue(clickToolbarItem(activity, R.id.action_delete));
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(activity::isFinishing);
        assertEquals(0, query("Message", new JSONObject().put("objectId", messageId)).length());
    }

    @Test
    public void floatingMessagesNearbyAreListedAndTakingOneClosesTheList() throws Exception {
        Delivery delivery = new Delivery();
        double lat = -60 + Math.random() * 120, lon = -170 + Math.random() * 340;
        placeUser(delivery.recipient, lat, lon);
        placeUser(delivery.messenger, lat + 0.01, lon);
        rest("PUT", "/classes/Message/" + delivery.messageId, new JSONObject().put("status", "floating"));

        ActivityController<PickFloatingActivity> controller = Robolectric.buildActivity(PickFloatingActivity.class,
                PickFloatingActivity.newIntent(app)).setup();
        PickFloatingActivity list = controller.get();
        RecyclerView messages = list.findViewById(R.id.listFloating);
        waitFor(() -> messages.getChildCount() == 2);
        assertEquals(View.VISIBLE, messages.getChildAt(1).findViewById(R.id.txtDistance).getVisibility());
        messages.getChildAt(1).performClick();
        Intent detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(delivery.messageId, detailIntent.getStringExtra("messageId"));

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, detailIntent).setup().get();
        waitFor(() -> detail.findViewById(R.id.btnMessageAction).getVisibility() == View.VISIBLE);
        assertEquals("I'll deliver it", text(detail, R.id.btnMessageAction));
        detail.findViewById(R.id.btnMessageAction).performClick();
        waitFor(detail::isFinishing);
        assertEquals("deliveryAuthorization", delivery.messageStatus());

        shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        assertTrue(list.isFinishing());
        MissionState.from(app).endMission();
    }
}
