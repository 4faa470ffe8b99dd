/*
 * Drives the compose screen end to end against the server that ServerTest's rest and query helpers
 * reach. Each test creates users and messages over REST, logs a user in through the Parse SDK,
 * builds an activity with Robolectric and polls its views with waitFor until the asynchronous
 * loads land. The helpers build on one another: otherUser makes a server-side user,
 * logInWithFriend logs in a user with that user as the only friend, and open and friends wait for
 * the screen to fill. The Contacts provider feeds phone numbers to the friends lookup. Random
 * places and numbers keep rows left by earlier runs on the same server from matching.
 */
package com.tallevio.message;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseUser;
import com.tallevio.ServerTest;
import com.tallevio.android.R;
import com.tallevio.message.actions.TextWithActionTextView;
import com.tallevio.message.views.MessageWriteView;
import com.tallevio.widget.ErrorMessageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checks both what the screens show and the rows the server holds afterwards, so a test passes
 * only when the app's requests really reached the server.
 */
public class ComposeMessageActivityTest extends ServerTest {

    /**
     * The application Robolectric set up, used to build intents and to read string resources for
     * comparison.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's contacts provider, handing out the numbers the test puts in. */
    public static class Contacts extends ContentProvider {
        /**
         * Filled by the test after the provider is built, and may still grow after compose has
         * opened; each query returns one row per entry, in insertion order.
         */
        final List<String> numbers = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so resolver queries for the contacts
            // authority reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The caller's projection becomes the columns, but each row carries a single value, so
            // callers must ask for exactly one column; MatrixCursor requires one value per column.
            // Selection, arguments and sort order are ignored, so every query returns all numbers.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String number : numbers)
                cursor.addRow(new Object[]{number});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given, and insert, delete and update change nothing, so only the
            // test edits the contacts, through numbers.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A user made on the server side, with more columns if given, returned with its columns. */
    private static JSONObject otherUser(String firstName, JSONObject more) throws Exception {
        // A fresh email per call keeps repeated runs from colliding on username or email; both
        // fields take the same value.
        String email = uniqueEmail();
        String id = rest("POST", "/users", onboardedUser().put("firstName", firstName)
                .put("username", email).put("email", email).put("password", "x")).getString("objectId");
        // Extra columns go in a second request after creation; null skips it.
        if (more != null) rest("PUT", "/users/" + id, more);
        // Read back so the caller gets the columns the server set, such as the publicUser pointer
        // that logInWithFriend and the tests use.
        return rest("GET", "/users/" + id, null);
    }

    /** Logs in a new user whose one friend, Bea, is at the given place (or nowhere). */
    private static ParseUser logInWithFriend(JSONObject place) throws Exception {
        ParseUser me = logInNewUser(onboardedUser());
        FriendsRefreshStore.getInstance(RuntimeEnvironment.getApplication()).recordPhoneRefresh();
        // Uses Parse's AddRelation operation on the friends relation, which holds PublicUser
        // pointers, so Bea is added by her publicUser id rather than her user id; the place is
        // passed on as otherUser's extra columns, null meaning none.
        rest("PUT", "/users/" + me.getObjectId(), new JSONObject().put("friends", new JSONObject()
                .put("__op", "AddRelation").put("objects", new JSONArray().put(pointer("PublicUser",
                        otherUser("Bea", place).getJSONObject("publicUser").getString("objectId"))))));
        return me;
    }

    /** The Delivery's message in the given status, with its sender as the current user. */
    private static Delivery sendersMessage(String status) throws Exception {
        // A fresh Delivery brings its own message, whose body the tests read as "Hello", and its
        // own parties.
        Delivery delivery = new Delivery();
        rest("PUT", "/classes/Message/" + delivery.messageId, new JSONObject().put("status", status));
        // become takes a session token, so the SDK now acts as the sender; later SDK calls in the
        // test are made as the sender.
        ParseUser.become(delivery.sender);
        return delivery;
    }

    /** Starts compose with the intent and waits until its message is loaded, or it gave up. */
    private static ComposeMessageActivity open(Intent intent) throws Exception {
        // setup takes the activity to resumed, but the message loads asynchronously afterwards.
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup().get();
        // Also stops on finishing, because the activity finishes instead of loading when the
        // message can't be edited or no longer exists.
        waitFor(() -> activity.getMessage() != null || activity.isFinishing());
        return activity;
    }

    /** The friends list, once it shows the given number of friends. */
    private static RecyclerView friends(ComposeMessageActivity activity, int count) throws Exception {
        RecyclerView friends = activity.findViewById(R.id.listFriends);
        // Child count is the number of laid-out rows, so waiting for an exact count also waits
        // until the rows are bound.
        waitFor(() -> friends.getChildCount() == count);
        return friends;
    }

    private static String name(RecyclerView list, int position) {
        // Goes by laid-out child position, so the row must already be on screen.
        return ((TextView) list.getChildAt(position).findViewById(R.id.txtUserName)).getText().toString();
    }

    /** Picks the first friend, writes the text and goes on to the messenger choice. */
    private static void writeToFirstFriend(ComposeMessageActivity activity, String text) throws Exception {
        // Waits for exactly one friend row before tapping it.
        friends(activity, 1).getChildAt(0).performClick();
        ((TextWithActionTextView) activity.findViewById(R.id.inputMessageBody)).setText(text);
        // The assertion fails if the done item was not handled, for example when the text left it
        // disabled.
        assertTrue(clickToolbarItem(activity, R.id.action_done));
    }

    /** Opens the action dialog of the write step and taps the given row of messageActions. */
    private static void pickAction(ComposeMessageActivity activity, int row) {
        activity.findViewById(R.id.btnAddAction).performClick();
        // The dialog only shows once the main looper runs its queue, so it is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView actions = ShadowDialog.getLatestDialog().findViewById(R.id.recycleView);
        // The row indexes the messageActions dialog list; in the write test, row 0 starts the
        // custom-action screen.
        actions.getChildAt(row).performClick();
    }

    /** A Swiss number as the phone keeps it, without the country code; the server has it in E.164. */
    private static String dialledAtHome(String number) {
        // Expects "+41" and a two-digit prefix; for example "+41781234567" gives "0" + "78" + " "
        // + "1234567" = "078 1234567".
        return "0" + number.substring(3, 5) + " " + number.substring(5);
    }

    private static int secondsLeft(TextView countdown) {
        // Expects "mm:ss"; for example "04:59" gives 4 * 60 + 59 = 299 seconds.
        String[] minutesAndSeconds = countdown.getText().toString().split(":");
        return Integer.parseInt(minutesAndSeconds[0]) * 60 + Integer.parseInt(minutesAndSeconds[1]);
    }

    private static String body(Delivery delivery) throws Exception {
        // Read from the server, not the app, so it shows what was really saved.
        return rest("GET", "/classes/Message/" + delivery.messageId, null).getString("body");
    }

    @Test
    public void sendsAFloatingMessageToAFriend() throws Exception {
        // Bea has no place, so no messenger is near her and the messenger step ends up in its
        // empty state.
        ParseUser me = logInWithFriend(null);
        ComposeMessageActivity activity = open(Message.createComposeIntent(app));
        assertEquals("Bea", name(friends(activity, 1), 0));
        writeToFirstFriend(activity, "Happy birthday");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewMessageChoseMessenger).getVisibility());
        ErrorMessageView empty = activity.findViewById(R.id.errorViewMessenger);
        // The messenger search is asynchronous, so the empty box shows only after it returns.
        waitFor(() -> activity.findViewById(R.id.boxEmptyOrError).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.noSomebodyCloseToFriend),
                ((TextView) empty.findViewById(R.id.txtErrorMessage)).getText().toString());
        View letItFloat = empty.findViewById(R.id.txtLetItFloat);
        ((View) letItFloat.getParent()).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewMessageConfirm).getVisibility());
        activity.findViewById(R.id.btnMessageAction).performClick();
        nextStarted(SenderScreenAssignedOrFloatedActivity.class);
        assertTrue(activity.isFinishing());
        assertEquals(7738, shadowOf(activity).getResultCode());

        // The user is new, so exactly one row by this sender proves a single message was saved.
        JSONArray rows = query("Message", new JSONObject().put("sender", pointer("PublicUser",
                me.getParseObject("publicUser").getObjectId())));
        assertEquals(1, rows.length());
        assertEquals("floating", rows.getJSONObject(0).getString("status"));
        assertEquals("Happy birthday", rows.getJSONObject(0).getString("body"));
    }

    @Test
    public void assignsTheMessageToAMessengerNearTheRecipientAndCountsDown() throws Exception {
        // a place of its own, so users of earlier runs are not near
        double lat = -60 + Math.random() * 120, lon = -170 + Math.random() * 340;
        // Bea at the place, Max about 0.001 degree off in each axis, Far one degree north; only
        // Max is expected in the list.
        ParseUser me = logInWithFriend(seenAt(lat, lon));
        JSONObject near = otherUser("Max", seenAt(lat + 0.001, lon + 0.001));
        otherUser("Far", seenAt(lat + 1, lon));

        Intent compose = Message.createComposeIntent(app);
        ComposeMessageActivity chosen = open(compose);
        writeToFirstFriend(chosen, "Hi Bea");

        RecyclerView messengers = chosen.findViewById(R.id.listMessengers);
        // Waits for more than one row, because the spacer can be laid out before the messengers
        // arrive.
        waitFor(() -> chosen.findViewById(R.id.boxListMessenger).getVisibility() == View.VISIBLE
                && messengers.getChildCount() > 1);
        // the spacer, Max, then the let-it-float row
        assertEquals(3, messengers.getAdapter().getItemCount());
        assertEquals("Max", name(messengers, 1));
        // Position 1 is Max, after the spacer.
        messengers.getChildAt(1).performClick();

        // the app is ended at the confirmation and started again from what it saved
        Bundle saved = new Bundle();
        // Saves the chosen activity's state and builds a new activity from the same intent and
        // that bundle, as when the system recreates it; the new one must come back at the
        // confirmation with Max.
        chosen.onSaveInstanceState(saved);
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class, compose).setup(saved).get();
        // Waits only on the message, since a restored activity that finishes would fail the next
        // assertion anyway.
        waitFor(() -> activity.getMessage() != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewMessageConfirm).getVisibility());
        assertEquals("Max", ((TextView) activity.findViewById(R.id.txtMessenger)).getText().toString());
        activity.findViewById(R.id.btnMessageAction).performClick();
        Intent sent = nextStarted(SenderScreenAssignedOrFloatedActivity.class);
        // The confirmation is told the message was assigned and not floated.
        assertTrue(sent.getBooleanExtra("isAssigned", false));

        JSONObject row = query("Message", new JSONObject().put("sender", pointer("PublicUser",
                me.getParseObject("publicUser").getObjectId()))).getJSONObject(0);
        assertEquals("assigned", row.getString("status"));
        assertEquals(near.getJSONObject("publicUser").getString("objectId"), row.getJSONObject("messenger").getString("objectId"));
        assertEquals("Bea", rest("GET", "/classes/PublicUser/" + row.getJSONObject("recipient").getString("objectId"), null)
                .getString("firstName"));
        // Exactly one Notification row of type "mar" points at the message, so assigning it
        // created one and no more.
        assertEquals(1, query("Notification", new JSONObject().put("type", "mar")
                .put("message", pointer("Message", row.getString("objectId")))).length());

        // the confirmation counts down to the status expiry the server set
        long expiresAt = Instant.parse(row.getJSONObject("currentStatusExpiresAt").getString("iso")).toEpochMilli();
        SenderScreenAssignedOrFloatedActivity confirmation = Robolectric.buildActivity(
                SenderScreenAssignedOrFloatedActivity.class, sent).setup().get();
        TextView countdown = confirmation.findViewById(R.id.txtTimeRemaining);
        // Allows 2 seconds of slack for the time between the server's write and this read; an
        // expiry 300 s ahead must read close to 300.
        assertEquals((expiresAt - System.currentTimeMillis()) / 1000.0, secondsLeft(countdown), 2);
        int before = secondsLeft(countdown);
        // idleFor moves the main looper's clock, so the countdown's scheduled ticks run without
        // waiting in real time; after 60 s it must read about 60 less, within 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(before - 60, secondsLeft(countdown), 1);
        // Idling past the rest of the time must stop the display at 00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(before));
        assertEquals("00:00", countdown.getText().toString());
    }

    @Test
    public void savesADraftThatKeepsStatusCreated() throws Exception {
        ParseUser me = logInWithFriend(null);
        ComposeMessageActivity activity = open(Message.createComposeIntent(app));
        friends(activity, 1).getChildAt(0).performClick();
        ((TextWithActionTextView) activity.findViewById(R.id.inputMessageBody)).setText("Later");
        // The first back leaves the write step with the text kept.
        activity.onBackPressed();
        // WRITE goes back to the recipient choice, which asks before quitting
        activity.onBackPressed();
        // The positive button saves before quitting.
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(7739, shadowOf(activity).getResultCode());
        JSONObject bySender = new JSONObject().put("sender", pointer("PublicUser", me.getParseObject("publicUser").getObjectId()));
        // The draft reaches the server asynchronously, so the test polls for the row.
        waitFor(() -> query("Message", bySender).length() == 1);
        assertEquals("created", query("Message", bySender).getJSONObject(0).getString("status"));
    }

    @Test
    public void theFriendsAreTheContactsFoundOnTheServerRefreshedWhenDue() throws Exception {
        // Registering under ContactsContract.AUTHORITY makes resolver queries for contacts reach
        // this provider; its numbers list is kept so contacts can be added later.
        List<String> contacts = Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY).get().numbers;
        String[] numbers = new String[3];
        for (int i = 0; i < 3; i++)
            numbers[i] = String.format("+4178%07d", (long) (Math.random() * 1e7));
        contacts.add(dialledAtHome(numbers[0]));
        contacts.add(dialledAtHome(numbers[1]));
        otherUser("Bea", new JSONObject().put("phoneNumber", numbers[0]));
        // Dan has trackingDisabled set, so tapping him shows the do-not-disturb dialog instead of
        // going on to the write step.
        otherUser("Dan", new JSONObject().put("phoneNumber", numbers[1]).put("trackingDisabled", true));
        logInNewUser(onboardedUser());

        ComposeMessageActivity activity = open(Message.createComposeIntent(app));
        RecyclerView friends = friends(activity, 2);
        assertEquals("Dan", name(friends, 1));
        friends.getChildAt(1).performClick();
        AlertDialog dnd = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialotUserDNDmessage_firstname, "Dan"), shadowOf(dnd).getMessage().toString());
        // A null view shows the write step was never built.
        assertNull(activity.findViewById(R.id.viewMessageWrite));

        // Inviting goes through a system chooser whose wrapped intent carries the invite text.
        activity.findViewById(R.id.fabInviteAFriend).performClick();
        Intent invite = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, invite.getAction());
        // The text must start with the invite string formatted with an empty argument, whatever
        // follows it.
        assertTrue(invite.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .startsWith(app.getString(R.string.inviteFriendText_url, "")));

        // a new contact, matched on the server, shows after a refresh, not before one is due
        contacts.add(dialledAtHome(numbers[2]));
        otherUser("Cy", new JSONObject().put("phoneNumber", numbers[2]));
        ComposeMessageActivity again = open(Message.createComposeIntent(app));
        // Cy is not shown when compose opens again, because a refresh is not yet due.
        assertEquals(2, friends(again, 2).getAdapter().getItemCount());
        again.findViewById(R.id.fabRefresh).performClick();
        // The forced refresh adds Cy, at position 1.
        assertEquals("Cy", name(friends(again, 3), 1));
    }

    @Test
    public void theWriteStepInsertsActionsAndRefusesAnEmptyText() throws Exception {
        Delivery delivery = sendersMessage("created");
        // A write intent opens straight at the write step with the saved body.
        ComposeMessageActivity activity = open(Message.createWriteIntent(app, delivery.messageId));
        TextWithActionTextView input = activity.findViewById(R.id.inputMessageBody);
        assertEquals("Hello", input.getText().toString());

        // the soft keyboard takes the lower half of the screen, then goes away again
        View addAction = activity.findViewById(R.id.btnAddAction);
        ShadowDisplay screen = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = ShadowDisplay.getDefaultDisplay().getHeight();
        // Halving the display height and dispatching a global layout makes the screen react as to
        // an open keyboard; restoring the height stands for the keyboard closing.
        screen.setHeight(height / 2);
        addAction.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, addAction.getVisibility());
        screen.setHeight(height);
        addAction.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.INVISIBLE, addAction.getVisibility());

        // Whitespace alone counts as empty.
        input.setText("  ");
        MenuItem done = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_done);
        assertFalse(done.isEnabled());
        // Selecting the disabled item directly must still refuse the text, with an input error and
        // a toast, and stay on the write step.
        activity.onOptionsItemSelected(done);
        assertEquals(app.getString(R.string.inputErrorEmptyMessage), String.valueOf(input.getError()));
        assertTrue(toastShown(R.string.toastErrorEmptyMessage));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewMessageWrite).getVisibility());

        input.setText("");
        // Row 1 inserts a preset action; row 0 opens the custom-action screen for a result.
        pickAction(activity, 1);
        pickAction(activity, 0);
        ShadowActivity.IntentForResult custom = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(5535, custom.requestCode);
        WriteCustomActionActivity writer = Robolectric.buildActivity(WriteCustomActionActivity.class, custom.intent).setup().get();
        ((TextView) writer.findViewById(R.id.inputCustomAction)).setText("wave");
        assertTrue(clickToolbarItem(writer, R.id.action_done));
        // Robolectric doesn't carry a result between activities built separately, so the writer's
        // result is handed to compose by hand.
        shadowOf(activity).receiveResult(custom.intent, shadowOf(writer).getResultCode(), shadowOf(writer).getResultIntent());

        String[] actions = app.getResources().getStringArray(R.array.messageActions);
        // Actions are wrapped in action tags in the order they were picked: the preset first, then
        // "wave".
        assertEquals("<action>" + actions[1] + "</action><action>wave</action>",
                ((MessageWriteView) activity.findViewById(R.id.viewMessageWrite)).getBody());
        // The inserted actions make the body non-empty, so done is enabled again.
        assertTrue(done.isEnabled());
    }

    @Test
    public void aMessagePickedUpWhileTheSenderChoosesAnotherMessengerPointsToTheOutbox() throws Exception {
        Delivery delivery = sendersMessage("floating");
        double lat = -60 + Math.random() * 120, lon = -170 + Math.random() * 340;
        placeUser(delivery.recipient, lat, lon);
        // The messenger is placed about 0.001 degree from the recipient, at a random place, so it
        // is listed as near.
        placeUser(delivery.messenger, lat + 0.001, lon);

        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
                MessageDetailActivity.createIntent(app, delivery.messageId)).setup().get();
        waitFor(() -> detail.findViewById(R.id.btnMessageAction).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.btnMessageAction).performClick();
        Intent chooseMessenger = nextStarted(ComposeMessageActivity.class);
        // The sender's action on a floating message opens compose at the messenger choice.
        assertEquals(ComposeStep.CHOSE_MESSENGER.name(), chooseMessenger.getStringExtra("startingScreen"));
        assertEquals(7993, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());

        ComposeMessageActivity activity = open(chooseMessenger);
        RecyclerView messengers = activity.findViewById(R.id.listMessengers);
        // Three rows: the spacer, the messenger and the let-it-float row.
        waitFor(() -> messengers.getChildCount() == 3);
        // The messenger accepts the mission while the sender is still choosing, so the sender's
        // assignment that follows fails.
        delivery.call(delivery.messenger, "acceptMission", new JSONObject());
        messengers.getChildAt(1).performClick();
        activity.findViewById(R.id.btnMessageAction).performClick();
        waitFor(() -> activity.findViewById(R.id.boxErrorViewGeneric).getVisibility() == View.VISIBLE);
        View errorButton = activity.findViewById(R.id.errorViewGeneric).findViewById(R.id.btnError);
        assertEquals(app.getString(R.string.checkOutbox), ((TextView) errorButton).getText().toString());
        errorButton.performClick();
        lastStarted(OutboxActivity.class);
        assertTrue(activity.isFinishing());
        // The status is the one the messenger's acceptance set, untouched by the failed
        // assignment.
        assertEquals("deliveryAuthorization", delivery.messageStatus());

        // opened again, the message can't be edited anymore; deleted, it is gone
        assertTrue(open(chooseMessenger).isFinishing());
        assertTrue(toastShown(R.string.toastErrorMessageCantBeEdited));
        rest("DELETE", "/classes/Message/" + delivery.messageId, null);
        // After the row is deleted, the same intent finishes with a different toast.
        assertTrue(open(chooseMessenger).isFinishing());
        assertTrue(toastShown(R.string.toastErrorMessageDoNotExistAnymore));
    }

    @Test
    public void theQuitDialogDiscardsOrSavesTheChangesOfAFloatingMessage() throws Exception {
        Delivery delivery = sendersMessage("floating");
        Intent write = Message.createWriteIntent(app, delivery.messageId);

        ComposeMessageActivity discarded = open(write);
        ((TextWithActionTextView) discarded.findViewById(R.id.inputMessageBody)).setText("Changed");
        // Navigation up on a changed floating message asks before quitting.
        clickNavigation(discarded);
        // The negative button throws the change away and goes to the outbox, so the server still
        // has "Hello".
        tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        lastStarted(OutboxActivity.class);
        assertTrue(discarded.isFinishing());
        assertEquals("Hello", body(delivery));

        ComposeMessageActivity saved = open(write);
        ((TextWithActionTextView) saved.findViewById(R.id.inputMessageBody)).setText("Changed");
        // Back shows the same dialog, whose positive button is labelled save.
        saved.onBackPressed();
        assertEquals(app.getString(R.string.save),
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        nextStarted(SenderScreenAssignedOrFloatedActivity.class);
        assertEquals(7738, shadowOf(saved).getResultCode());
        assertEquals("Changed", body(delivery));
        // Saving updates the body but leaves the message floating.
        assertEquals("floating", delivery.messageStatus());
    }
}
