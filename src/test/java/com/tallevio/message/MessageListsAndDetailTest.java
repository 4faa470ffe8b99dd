/*
 * Tests the outbox, the floating-messages list and the message detail against the server, each
 * screen built with Robolectric and polled until its asynchronous load shows. The same detail
 * screen is driven as sender and as messenger, and opened from a list, from the notifications list
 * and from a system notification; its back target and action button depend on both. pull calls the
 * refresh listener a SwipeRefreshLayout holds, and cutConnection turns the Parse SDK's server
 * address and retry delay to a failing setup, both through reflection. MissionState is app-wide,
 * so tests that start a mission end it before returning.
 */
package com.tallevio.message;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.tallevio.ServerTest;
import com.tallevio.android.R;
import com.tallevio.mission.MessengerScreenWaitOptInActivity;
import com.tallevio.mission.MissionState;
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.notification.ParseNotification;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageListsAndDetailTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The view must be a TextView, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MessageDetailActivity openDetail(Intent intent) throws Exception {
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        // Waits for the loaded detail, so tests that expect the error box build the activity
        // themselves.
        waitFor(() -> activity.findViewById(R.id.boxMessageDetail).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static MessageDetailActivity openDetail(String messageId) throws Exception {
        return openDetail(MessageDetailActivity.createIntent(RuntimeEnvironment.getApplication(), messageId));
    }

    /** Taps the detail's back navigation, which always closes the detail. */
    private static void back(MessageDetailActivity detail) {
        clickNavigation(detail);
        assertTrue(detail.isFinishing());
    }

    /**
     * Refreshes the layout as a pull does. The pull itself only plays out in drawing, which the
     * tests do not do; at its end the layout calls the listener the code set on it.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reads the private listener field of the support library's SwipeRefreshLayout; if the
        // code set no listener, the call that follows fails with a NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Cuts the app off the server, as a lost connection does, and makes the SDK give up at once
     * instead of retrying for seconds. The returned action connects it again.
     */
    private static Runnable cutConnection() throws Exception {
        // Both fields are static, so the change reaches every request the SDK makes, in this test
        // and in any later one until it is undone.
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        Field retryDelay = Class.forName("com.parse.ParseRequest").getDeclaredField("defaultInitialRetryDelay");
        server.setAccessible(true);
        retryDelay.setAccessible(true);
        // The original values are read first so the returned action can put them back.
        Object url = server.get(null), delay = retryDelay.get(null);
        // An address on the local machine where requests fail straight away, so loads end in their
        // error state.
        server.set(null, new URL("http://127.0.0.1:9/parse/"));
        retryDelay.set(null, 1L);
        // Must be run before the test ends; otherwise later tests keep the cut server. The checked
        // exception is wrapped because a Runnable can't throw one.
        return () -> {
            try {
                server.set(null, url);
                retryDelay.set(null, delay);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    @Test
    public void outboxListsTheSendersMessagesAndOpensThem() throws Exception {
        ParseUser me = logInNewUser(onboardedUser());
        JSONObject sender = Delivery.publicUser(me.getSessionToken());
        // The draft belongs to the logged-in user through its publicUser, so it is listed in that
        // user's outbox.
        String draft = rest("POST", "/classes/Message", new JSONObject().put("status", "created").put("body", "Draft")
                .put("sender", sender)).getString("objectId");

        OutboxActivity activity = Robolectric.buildActivity(OutboxActivity.class, OutboxActivity.createIntent(app)).setup().get();
        RecyclerView list = activity.findViewById(R.id.listOutbox);
        // Two rows with one draft: position 0 is not a message, and the messages start at 1.
        waitFor(() -> list.getChildCount() == 2);
        // one sent meanwhile shows after a pull
        rest("POST", "/classes/Message", new JSONObject().put("status", "floating").put("body", "Float")
                .put("sender", sender));
        pull(activity.findViewById(R.id.listOutboxSwipeRefresh));
        waitFor(() -> list.getChildCount() == 3);
        // The message created later is listed above the draft.
        assertEquals("Floating", ((TextView) list.getChildAt(1).findViewById(R.id.txtStatus)).getText().toString());
        assertEquals("Draft", ((TextView) list.getChildAt(2).findViewById(R.id.txtStatus)).getText().toString());

        list.getChildAt(2).performClick();
        Intent compose = nextStarted(ComposeMessageActivity.class);
        // A draft opens compose at the write step with its id, while a floating message opens the
        // detail.
        assertEquals(draft, compose.getStringExtra("messageId"));
        assertEquals("WRITE", compose.getStringExtra("startingScreen"));

        list.getChildAt(1).performClick();
        nextStarted(MessageDetailActivity.class);
    }

    @Test
    public void theMessengerAcceptsAnAssignedMission() throws Exception {
        Delivery delivery = new Delivery();
        // The sender assigns the message to the messenger through a cloud function; the current
        // user, shown by the button text to be the messenger, then opens it.
        delivery.call(delivery.sender, "assignMessageToMessenger", new JSONObject()
                .put("messengerId", Delivery.publicUser(delivery.messenger).getString("objectId")));

        MessageDetailActivity activity = openDetail(delivery.messageId);
        assertEquals("Hello", text(activity, R.id.txtMessageBody));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boxHeader).getVisibility());
        assertEquals("Accept the mission", text(activity, R.id.btnMessageAction));
        activity.findViewById(R.id.btnMessageAction).performClick();

        nextStarted(MessengerScreenWaitOptInActivity.class);
        assertEquals("deliveryAuthorization", delivery.messageStatus());
        assertTrue(MissionState.isMissionActive(app));
        assertEquals(6993, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Mission state is app-wide, so it is ended here and later tests start without a mission.
        MissionState.from(app).endMission();
    }

    @Test
    public void theMessengerRefusesAnAssignedMission() throws Exception {
        Delivery delivery = new Delivery();
        delivery.call(delivery.sender, "assignMessageToMessenger", new JSONObject()
                .put("messengerId", Delivery.publicUser(delivery.messenger).getString("objectId")));

        MessageDetailActivity activity = openDetail(delivery.messageId);
        assertTrue(clickToolbarItem(activity, R.id.action_delete));
        // The negative button confirms the refusal; the message then goes back to floating.
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(activity::isFinishing);
        assertEquals("floating", delivery.messageStatus());
        assertEquals(6993, shadowOf(activity).getResultCode());
        assertFalse(MissionState.isMissionActive(app));
    }

    @Test
    public void theSenderDeletesAFloatingMessage() throws Exception {
        ParseUser me = logInNewUser(onboardedUser());
        // The ACL lets everyone read and lets only this user write, so the sender may delete it.
        String messageId = rest("POST", "/classes/Message", new JSONObject().put("status", "floating").put("body", "Gone")
                .put("sender", Delivery.publicUser(me.getSessionToken())).put("ACL", new JSONObject()
                        .put("*", new JSONObject().put("read", true))
                        .put(me.getObjectId(), new JSONObject().put("read", true).put("write", true))))
                .getString("objectId");

        MessageDetailActivity activity = openDetail(messageId);
        assertEquals("Choose a messenger", text(activity, R.id.btnMessageAction));
        assertTrue(clickToolbarItem(activity, R.id.action_delete));
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        waitFor(activity::isFinishing);
        // No row with that id is left on the server.
        assertEquals(0, query("Message", new JSONObject().put("objectId", messageId)).length());
    }

    @Test
    public void floatingMessagesNearbyAreListedAndTakingOneClosesTheList() throws Exception {
        Delivery delivery = new Delivery();
        double lat = -60 + Math.random() * 120, lon = -170 + Math.random() * 340;
        placeUser(delivery.recipient, lat, lon);
        // About 0.01 degree apart, close enough to be listed with a distance.
        placeUser(delivery.messenger, lat + 0.01, lon);
        rest("PUT", "/classes/Message/" + delivery.messageId, new JSONObject().put("status", "floating"));

        ActivityController<PickFloatingActivity> controller = Robolectric.buildActivity(PickFloatingActivity.class,
                PickFloatingActivity.newIntent(app)).setup();
        PickFloatingActivity list = controller.get();
        RecyclerView messages = list.findViewById(R.id.listFloating);
        waitFor(() -> messages.getChildCount() == 2);
        assertEquals(View.VISIBLE, messages.getChildAt(1).findViewById(R.id.txtDistance).getVisibility());
        messages.getChildAt(1).performClick();
        // The detail is started for a result, which decides whether the list closes.
        Intent detailIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(delivery.messageId, detailIntent.getStringExtra("messageId"));

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, detailIntent).setup().get();
        waitFor(() -> detail.findViewById(R.id.btnMessageAction).getVisibility() == View.VISIBLE);
        assertEquals("I'll deliver it", text(detail, R.id.btnMessageAction));
        detail.findViewById(R.id.btnMessageAction).performClick();
        waitFor(detail::isFinishing);
        assertEquals("deliveryAuthorization", delivery.messageStatus());

        // Robolectric doesn't carry the result back by itself, so it is handed to the list by
        // hand.
        shadowOf(list).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        assertTrue(list.isFinishing());
        MissionState.from(app).endMission();
    }

    @Test
    public void aMissionTakenMeanwhileIsShownOnceAndOkReloadsIt() throws Exception {
        Delivery delivery = new Delivery();
        rest("PUT", "/classes/Message/" + delivery.messageId, new JSONObject().put("status", "floating"));
        MessageDetailActivity detail = openDetail(delivery.messageId);
        // The status changes on the server after the detail has loaded, so the screen still offers
        // the action.
        rest("PUT", "/classes/Message/" + delivery.messageId, new JSONObject().put("status", "deliveryAuthorization"));
        detail.findViewById(R.id.btnMessageAction).performClick();
        View error = detail.findViewById(R.id.boxError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("This mission is not available anymore.", text(detail, R.id.txtErrorMessage));

        // The error's button reloads; the new state hides the error and the action button.
        error.findViewById(R.id.btnError).performClick();
        waitFor(() -> detail.findViewById(R.id.boxMessageDetail).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, error.getVisibility());
        assertFalse(detail.findViewById(R.id.btnMessageAction).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theDetailOpensThreeWaysAndGoesBackByOriginAndRole() throws Exception {
        Delivery delivery = new Delivery();
        delivery.call(delivery.sender, "assignMessageToMessenger", new JSONObject()
                .put("messengerId", Delivery.publicUser(delivery.messenger).getString("objectId")));
        String notificationId = delivery.notification("mar").getString("objectId");
        ParseNotification notification = ParseQuery.getQuery(ParseNotification.class).get(notificationId);

        // the messenger: from a list back to the floating messages, from the notifications list
        // back to it, from the system notification back to where the user was
        back(openDetail(delivery.messageId));
        lastStarted(PickFloatingActivity.class);
        MessageDetailActivity fromList = openDetail(MessageDetailActivity.createIntentWithIds(app, notificationId, delivery.messageId));
        assertEquals("Accept the mission", text(fromList, R.id.btnMessageAction));
        back(fromList);
        lastStarted(NotificationActionsActivity.class);
        back(openDetail(MessageDetailActivity.createIntentFromNotification(app, notification, true)));
        // From a system notification, back starts nothing and returns to where the user was.
        assertNull(shadowOf(app).getNextStartedActivity());
        // the sender, back to the outbox
        ParseUser.become(delivery.sender);
        back(openDetail(delivery.messageId));
        lastStarted(OutboxActivity.class);
    }

    @Test
    public void theDetailLoadsAgainAfterAnError() throws Exception {
        Delivery delivery = new Delivery();
        // Cut before the activity is built, so its first load fails.
        Runnable reconnect = cutConnection();
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class,
                MessageDetailActivity.createIntent(app, delivery.messageId)).setup().get();
        View error = activity.findViewById(R.id.boxError);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // Reconnected before the retry, so the retry succeeds.
        reconnect.run();
        error.findViewById(R.id.btnError).performClick();
        waitFor(() -> activity.findViewById(R.id.boxMessageDetail).getVisibility() == View.VISIBLE);
        assertEquals("Hello", text(activity, R.id.txtMessageBody));
    }

    @Test
    public void theFloatingListReloadsOnAPullOrARetryAndLeadsToCompose() throws Exception {
        logInNewUser(onboardedUser());
        PickFloatingActivity list = Robolectric.buildActivity(PickFloatingActivity.class, PickFloatingActivity.newIntent(app)).setup().get();
        // With no floating messages, the list shows its empty box.
        View empty = list.findViewById(R.id.boxEmpty), error = list.findViewById(R.id.errorView);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        Runnable reconnect = cutConnection();
        // The empty state has its own refresh layout; a pull there with the connection cut brings
        // up the error view.
        pull(list.findViewById(R.id.emptyFloatingSwipeRefresh));
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        reconnect.run();
        error.findViewById(R.id.btnError).performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // The compose button starts compose and closes the list.
        list.findViewById(R.id.btnCompose).performClick();
        nextStarted(ComposeMessageActivity.class);
        assertTrue(list.isFinishing());
    }
}
