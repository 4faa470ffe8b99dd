/*
 * Checks the home screen of an onboarded user against the local server. Its buttons and toolbar
 * items start their screens, and the notification badge follows the user's unread rows. The
 * do-not-disturb switch saves trackingDisabled on the server user, and a mission started while the
 * screen is open sends it back to dispatch. Rows are made and changed through the master key, then
 * ParseNotification.broadcastChanged makes the open screen reload. waitForBadge and waitFor poll
 * until the screen or the server shows the result.
 */
package com.tallevio;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;

import com.parse.ParseUser;
import com.tallevio.android.R;
import com.tallevio.message.ComposeMessageActivity;
import com.tallevio.message.OutboxActivity;
import com.tallevio.message.PickFloatingActivity;
import com.tallevio.mission.MissionState;
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.notification.NotificationLoadResult;
import com.tallevio.notification.ParseNotification;
import com.tallevio.user.ProfileEditActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SomebodyActivityTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the current user's row with the master key, so the value is the one saved on the
     * server rather than the device's copy.
     */
    private static JSONObject serverUser() throws Exception {
        return rest("GET", "/users/" + ParseUser.getCurrentUser().getObjectId(), null);
    }

    /** Makes a Notification row for the recipient, as the cloud code does, and returns its id. */
    private static String row(JSONObject recipient, String type, String status) throws Exception {
        // The recipient is a PublicUser pointer, and the type and status decide whether the badge
        // counts the row.
        return rest("POST", "/classes/Notification", new JSONObject().put("type", type).put("status", status)
                .put("recipient", recipient)).getString("objectId");
    }

    /**
     * Waits until the notifications icon is the green one, or a badge drawn on the red one.
     * Picasso hands its results to the main thread in batches, 200 ms apart. It holds the target
     * only weakly, so a collection meanwhile must not lose the badge.
     */
    private static void waitForBadge(SomebodyActivity home, boolean drawn) throws Exception {
        // Each round forces a collection before idling, so a weakly held target that gets lost
        // would show up as a badge that never changes.
        waitFor(() -> {
            System.gc();
            // Advancing 200 ms per round lets one of Picasso's batches reach the main thread.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            int resource = shadowOf(home.notificationsItem.getIcon()).getCreatedFromResId();
            // The green resource means no badge, so drawn true waits for any other icon and drawn
            // false waits for green.
            return (resource == R.drawable.ic_menu_notification_green) != drawn;
        });
    }

    @Test
    public void buttonsSelfieAndNotificationsItemOpenTheirScreensAndTheGuideOpensOnFirstLaunchOnly()
            throws Exception {
        SomebodyActivity home = openHome().get();
        // The first launch also starts the guide, and taking it first keeps the following starts
        // in click order.
        nextStarted(HowToActivity.class);

        home.findViewById(R.id.btnCompose).performClick();
        nextStarted(ComposeMessageActivity.class);
        home.findViewById(R.id.btnFloating).performClick();
        nextStarted(PickFloatingActivity.class);
        home.findViewById(R.id.btnOutbox).performClick();
        nextStarted(OutboxActivity.class);
        home.findViewById(R.id.btnHowItWorks).performClick();
        nextStarted(HowToActivity.class);
        ArrayList<View> selfie = new ArrayList<>();
        // The selfie item is found by its content description rather than by a view id.
        home.findViewById(R.id.toolbar).findViewsWithText(selfie, home.getString(R.string.actionUserProfile),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        selfie.get(0).performClick();
        nextStarted(ProfileEditActivity.class);
        // clickToolbarItem returns false for a disabled item, so this also checks that the item is
        // enabled.
        assertTrue(clickToolbarItem(home, R.id.action_notifications));
        nextStarted(NotificationActionsActivity.class);

        // Once the guide has been shown, a new home screen starts nothing, so the guide opens on
        // the first launch only.
        Robolectric.buildActivity(HowToActivity.class, HowToActivity.createIntent(app)).setup();
        Robolectric.buildActivity(SomebodyActivity.class, SomebodyActivity.createIntent(app)).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void badgeCountsTheUsersUnreadRowsOfTheListedTypesAndRecountsWhenTheyChange() throws Exception {
        SomebodyActivity home = openHome().get();
        JSONObject me = Delivery.publicUser(ParseUser.getCurrentUser().getSessionToken());
        JSONObject someoneElse = pointer("PublicUser",
                rest("POST", "/classes/PublicUser", new JSONObject()).getString("objectId"));
        // Of the five rows only these two count: mam is already read, rad is not a listed type,
        // and the last belongs to someone else, so the loader finds 2.
        String[] counted = {row(me, "mar", "sent"), row(me, "mcn", "received")};
        row(me, "mam", "read");
        row(me, "rad", "sent");
        row(someoneElse, "mar", "sent");

        ParseNotification.broadcastChanged(app);
        waitForBadge(home, true);
        // Fetches the home screen's count loader by its id and runs one load directly to check the
        // count behind the badge.
        NotificationCountLoader loader = (NotificationCountLoader) home.getLoaderManager()
                .<NotificationLoadResult>getLoader(2223);
        assertEquals(2, loader.loadData().notifications.size());

        // Marks both counted rows read; with no unread rows left, the icon is expected to turn
        // back to green.
        for (String id : counted)
            rest("PUT", "/classes/Notification/" + id, new JSONObject().put("status", "read"));
        ParseNotification.broadcastChanged(app);
        waitForBadge(home, false);
    }

    @Test
    public void dndSwitchSavesTheSettingOnTheUserAndItsDialogCanBeTurnedOff() throws Exception {
        SomebodyActivity home = openHome().get();
        View toggle = home.findViewById(R.id.switchStatus);

        // Turning the switch on saves trackingDisabled as true and shows the explanation dialog.
        toggle.performClick();
        waitFor(() -> serverUser().optBoolean("trackingDisabled"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        CheckBox dontShowAgain = ShadowDialog.getLatestDialog().findViewById(R.id.checkDontShowAgain);
        // Ticking don't-show-again before OK is expected to stop the dialog on the next switch-on.
        dontShowAgain.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        toggle.performClick();
        waitFor(() -> !serverUser().getBoolean("trackingDisabled"));
        toggle.performClick();
        waitFor(() -> serverUser().getBoolean("trackingDisabled"));
        // Of the two switch-ons, only the first showed a dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aMissionStartedMeanwhileSendsTheHomeScreenBackToDispatch() throws Exception {
        SomebodyActivity home = openHome().get();
        nextStarted(HowToActivity.class);

        // Starting a mission while the home screen is open makes it start DispatchActivity and
        // finish itself.
        MissionState.from(app).startMission("m1", "Bo");
        nextStarted(DispatchActivity.class);
        assertTrue(home.isFinishing());
    }
}
