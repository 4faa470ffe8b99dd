/*
 * Checks the notifications list screen against rows written through the server's REST API, the way
 * cloud code would write them. Each test logs a user in, opens the screen and reads the laid-out
 * RecyclerView children for text and read/unread color. Tapping a row starts that row's own screen
 * for a result, and opening that screen must mark the row read on the server and in the list.
 * Loading with no user must show a retry error, and an empty list must refresh on a pull.
 */
package com.tallevio.notification;

import android.app.Application;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;
import com.tallevio.ServerTest;
import com.tallevio.android.R;
import com.tallevio.message.MessageDetailActivity;
import com.tallevio.mission.SenderScreenMessagePickedUpActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationActionsActivityTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A Notification row as the server's cloud code writes it. */
    private static String row(JSONObject recipient, String type, String status, String messageId, String... names)
            throws Exception {
        // The names become the payload's loc-args, which fill the row's text: a "mar" row with Sam
        // and Rita reads "Sam asks you to take a message to Rita". Returns the new row's objectId.
        return rest("POST", "/classes/Notification", new JSONObject().put("type", type).put("status", status)
                .put("recipient", recipient).put("message", pointer("Message", messageId))
                .put("payload", new JSONObject().put("aps", new JSONObject().put("alert",
                        new JSONObject().put("loc-args", new JSONArray(names)))))).getString("objectId");
    }

    private static String message(JSONObject sender) throws Exception {
        // A floating message from the given public user, so that rows have a Message pointer to
        // refer to.
        return rest("POST", "/classes/Message", new JSONObject().put("status", "floating").put("body", "Hi")
                .put("sender", sender)).getString("objectId");
    }

    private static NotificationActionsActivity open() {
        return Robolectric.buildActivity(NotificationActionsActivity.class,
                NotificationActionsActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /**
     * The position is a child index among laid-out views, so it matches the row order only while
     * all rows fit on screen. The expected color is resolved from the app's resources before
     * comparing.
     */
    private void assertRow(RecyclerView list, int position, String text, int color) {
        TextView view = list.getChildAt(position).findViewById(R.id.txtNotificationText);
        assertEquals(text, view.getText().toString());
        assertEquals(app.getColor(color), view.getCurrentTextColor());
    }

    private static boolean isRead(RecyclerView list, int position) {
        TextView view = list.getChildAt(position).findViewById(R.id.txtNotificationText);
        return view.getCurrentTextColor() == RuntimeEnvironment.getApplication().getColor(R.color.notifReadText);
    }

    @Test
    public void listsTheUsersRecentRowsNewestFirstAndATapOpensTheRowsScreenWhichMarksItRead() throws Exception {
        JSONObject me = Delivery.publicUser(logInNewUser(onboardedUser()).getSessionToken());
        String messageId = message(me);
        JSONObject someoneElse = pointer("PublicUser",
                rest("POST", "/classes/PublicUser", new JSONObject().put("firstName", "Zoe")).getString("objectId"));
        row(me, "mar", "sent", messageId, "Sam", "Rita");
        String mam = row(me, "mam", "sent", messageId, "Rita", "Max");
        row(me, "rad", "sent", messageId, "Rita");
        row(me, "mcn", "created", messageId, "Rita", "Max");
        row(someoneElse, "mcn", "sent", messageId, "Rita", "Max");
        row(me, "mcn", "read", messageId, "Rita", "Max");

        // Of the six rows only three may show: the read "mcn", then "mam", then "mar", newest
        // first. The row for another user, the "created" row and the "rad" row must not appear.
        NotificationActionsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.listNotification);
        waitFor(() -> list.getChildCount() == 3);
        assertRow(list, 0, "Your message reached Rita", R.color.notifReadText);
        assertRow(list, 1, "Max picked up your message for Rita", R.color.notifUnreadText);
        assertRow(list, 2, "Sam asks you to take a message to Rita", R.color.notifUnreadText);

        // The tap starts the picked-up screen for a result. Building that screen is what marks
        // "mam" read, and the wait also needs the list to show the row in the read color.
        list.getChildAt(1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SenderScreenMessagePickedUpActivity.class.getName(), opened.intent.getComponent().getClassName());
        Robolectric.buildActivity(SenderScreenMessagePickedUpActivity.class, opened.intent).setup();
        waitFor(() -> "read".equals(rest("GET", "/classes/Notification/" + mam, null).getString("status"))
                && list.getChildCount() == 3 && isRead(list, 1));

        list.getChildAt(2).performClick();
        opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MessageDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Coming back from the detail screen with request code 6993 and no data must finish the
        // list screen.
        shadowOf(activity).receiveResult(opened.intent, 6993, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anErrorOffersRetryAndAnEmptyListRefreshesOnPull() throws Exception {
        // No user is logged in yet, so the load fails and the generic error text is shown.
        NotificationActionsActivity activity = open();
        View error = activity.findViewById(R.id.errorView);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.errorNotificationListGeneric),
                ((TextView) error.findViewById(R.id.txtErrorMessage)).getText().toString());

        ParseUser user = logInNewUser(onboardedUser());
        // Retrying after the login finds no rows, so the empty box replaces the error view.
        error.findViewById(R.id.btnError).performClick();
        View empty = activity.findViewById(R.id.boxEmptySwipeRefresh);
        waitFor(() -> empty.getVisibility() == View.VISIBLE && error.getVisibility() == View.GONE);

        JSONObject me = Delivery.publicUser(user.getSessionToken());
        row(me, "mcn", "sent", message(me), "Rita", "Max");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(empty, "mListener")).onRefresh();
        RecyclerView list = activity.findViewById(R.id.listNotification);
        waitFor(() -> activity.findViewById(R.id.listNotificationSwipeRefresh).getVisibility() == View.VISIBLE
                && list.getChildCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
    }
}
