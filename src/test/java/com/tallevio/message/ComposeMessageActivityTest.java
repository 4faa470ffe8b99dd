package com.tallevio.message;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;
import com.tallevio.ServerTest;
import com.tallevio.android.R;
import com.tallevio.message.actions.TextWithActionTextView;
import com.tallevio.widget.ErrorMessageView;

import org.json.JSONArray;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComposeMessageActivityTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static JSONObject geo(double lat, double lon) throws Exception {
        return new JSONObject().put("__type", "GeoPoint").put("latitude", lat).put("longitude", lon);
    }

    private static JSONObject now() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("__type", "Date").put("iso", format.format(new Date()));
    }

    /** A user made on the server side, at the given place, returned with its columns. */
    private static JSONObject otherUser(String firstName, JSONObject location) throws Exception {
        String email = uniqueEmail();
        JSONObject fields = onboardedUser().put("firstName", firstName)
                .put("username", email).put("email", email).put("password", "x");
        if (location != null) fields.put("lastLocation", location).put("lastLocationAt", now());
        JSONObject created = rest("POST", "/users", fields);
        return rest("GET", "/users/" + created.getString("objectId"), null);
    }

    private static void addFriend(ParseUser me, JSONObject friend) throws Exception {
        rest("PUT", "/users/" + me.getObjectId(), new JSONObject().put("friends", new JSONObject()
                .put("__op", "AddRelation").put("objects", new JSONArray().put(pointer("PublicUser",
                        friend.getJSONObject("publicUser").getString("objectId"))))));
    }

    private static void clickRow(RecyclerView list, int position) {
        list.getChildAt(position).performClick();
    }

    @Test
    public void sendsAFloatingMessageToAFriend() throws Exception {
        ParseUser me = logInNewUser(onboardedUser());
        FriendsRefreshStore.getInstance(RuntimeEnvironment.getApplication()).recordPhoneRefresh();
        JSONObject friend = otherUser("Bea", null);
        addFriend(me, friend);

        ActivityController<ComposeMessageActivity> controller = Robolectric.buildActivity(ComposeMessageActivity.class,
                Message.createComposeIntent(app)).setup();
        ComposeMessageActivity activity = controller.get();
        RecyclerView friends = activity.findViewById(R.id.listFriends);
        waitFor(() -> friends.getChildCount() == 1 && activity.getSession() != null);
        assertEquals("Bea", ((TextView) friends.getChildAt(0).findViewById(R.id.txtUserName)).getText().toString());
        clickRow(friends, 0);

        TextWithActionTextView body = activity.findViewById(R.id.inputMessageBody);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewMessageWrite).getVisibility());
        body.setText("Happy birthday");
        assertTrue(clickToolbarItem(activity, R.id.action_done));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewMessageChoseMessenger).getVisibility());
        ErrorMessageView empty = activity.findViewById(R.id.errorViewMessenger);
        waitFor(() -> activity.findViewById(R.id.boxEmptyOrError).getVisibility() == View.VISIBLE);
        View letItFloat = empty.findViewById(R.id.txtLetItFloat);
        ((View) letItFloat.getParent()).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewMessageConfirm).getVisibility());
        activity.findViewById(R.id.btnMessageAction).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SenderScreenAssignedOrFloatedActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(7738, shadowOf(activity).getResultCode());

        JSONArray rows = query("Message", new JSONObject().put("sender", pointer("PublicUser",
                me.getParseObject("publicUser").getObjectId())));
        assertEquals(1, rows.length());
        assertEquals("floating", rows.getJSONObject(0).getString("status"));
        assertEquals("Happy birthday", rows.getJSONObject(0).getString("body"));
    }

    @Test
    public void assignsTheMessageToAMessengerNearTheRecipient() throws Exception {
        ParseUser me = logInNewUser(onboardedUser());
        FriendsRefreshStore.getInstance(RuntimeEnvironment.getApplication()).recordPhoneRefresh();
        // a place of its own, so users of earlier runs are not near
        double lat = -60 + Math.random() * 120, lon = -170 + Math.random() * 340;
        JSONObject friend = otherUser("Bea", geo(lat, lon));
        JSONObject near = otherUser("Max", geo(lat + 0.001, lon + 0.001));
        otherUser("Far", geo(lat + 1, lon));
        addFriend(me, friend);

        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                Message.createComposeIntent(app)).setup().get();
        RecyclerView friends = activity.findViewById(R.id.listFriends);
        waitFor(() -> friends.getChildCount() == 1 && activity.getSession() != null);
        clickRow(friends, 0);
        ((TextWithActionTextView) activity.findViewById(R.id.inputMessageBody)).setText("Hi Bea");
        assertTrue(clickToolbarItem(activity, R.id.action_done));

        RecyclerView messengers = activity.findViewById(R.id.listMessengers);
        waitFor(() -> activity.findViewById(R.id.boxListMessenger).getVisibility() == View.VISIBLE
                && messengers.getChildCount() > 1);
        // the spacer, Max, then the let-it-float row
        assertEquals(3, messengers.getAdapter().getItemCount());
        assertEquals("Max", ((TextView) messengers.getChildAt(1).findViewById(R.id.txtUserName)).getText().toString());
        clickRow(messengers, 1);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewMessageConfirm).getVisibility());
        assertEquals("Max", ((TextView) activity.findViewById(R.id.txtMessenger)).getText().toString());
        activity.findViewById(R.id.btnMessageAction).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(next[0].getBooleanExtra("isAssigned", false));

        JSONObject row = query("Message", new JSONObject().put("sender", pointer("PublicUser",
                me.getParseObject("publicUser").getObjectId()))).getJSONObject(0);
        assertEquals("assigned", row.getString("status"));
        assertEquals(near.getJSONObject("publicUser").getString("objectId"), row.getJSONObject("messenger").getString("objectId"));
        assertEquals(1, query("Notification", new JSONObject().put("type", "mar")
                .put("message", pointer("Message", row.getString("objectId")))).length());
    }

    @Test
    public void savesADraftThatKeepsStatusCreated() throws Exception {
        ParseUser me = logInNewUser(onboardedUser());
        FriendsRefreshStore.getInstance(RuntimeEnvironment.getApplication()).recordPhoneRefresh();
        addFriend(me, otherUser("Bea", null));

        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                Message.createComposeIntent(app)).setup().get();
        RecyclerView friends = activity.findViewById(R.id.listFriends);
        waitFor(() -> friends.getChildCount() == 1 && activity.getSession() != null);
        clickRow(friends, 0);
        ((TextWithActionTextView) activity.findViewById(R.id.inputMessageBody)).setText("Later");
        activity.onBackPressed();
        // WRITE goes back to the recipient choice, which asks before quitting
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7739, shadowOf(activity).getResultCode());
        String sender = me.getParseObject("publicUser").getObjectId();
        waitFor(() -> query("Message", new JSONObject().put("sender", pointer("PublicUser", sender))).length() == 1);
        assertEquals("created", query("Message", new JSONObject().put("sender", pointer("PublicUser", sender)))
                .getJSONObject(0).getString("status"));
    }
}
