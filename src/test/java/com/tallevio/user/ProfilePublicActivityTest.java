/*
 * Tests the public-profile screen of another user against a running server. Each test logs a user
 * in, prepares a PublicUser row over REST, opens the activity for that row's id and waits for the
 * asynchronous load to settle before asserting on views. Rows are changed on the server between
 * steps, so a pull-to-refresh or a retry must fetch again to pass. Opening one's own PublicUser id
 * must hand off to the editor instead.
 */
package com.tallevio.user;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.parse.ParseUser;
import com.tallevio.ServerTest;
import com.tallevio.android.R;
import com.tallevio.user.view.LikesView;
import com.tallevio.user.view.SelfieView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfilePublicActivityTest extends ServerTest {

    private ProfilePublicActivity activity;

    /** Another user's PublicUser id, with the given columns set on it by the server's side. */
    private static String otherPublicUser(JSONObject publicColumns) throws Exception {
        // The new account's email is also its username, so each call creates a distinct user; the
        // create response carries the id of its PublicUser row, which the PUT then overwrites with
        // the given columns.
        String email = uniqueEmail();
        JSONObject created = rest("POST", "/users", onboardedUser().put("firstName", "Bea")
                .put("likes", new JSONArray().put("tea").put("jazz"))
                .put("username", email).put("email", email).put("password", "x"));
        String id = created.getJSONObject("publicUser").getString("objectId");
        rest("PUT", "/classes/PublicUser/" + id, publicColumns);
        return id;
    }

    /**
     * setup() runs the activity through create, start and resume, so its profile load has begun
     * when this returns; the helpers below read the activity from this field.
     */
    private void open(String publicUserId) {
        activity = Robolectric.buildActivity(ProfilePublicActivity.class,
                ProfilePublicActivity.createIntent(RuntimeEnvironment.getApplication(), publicUserId))
                .setup().get();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileAndRefreshesItOnPull() throws Exception {
        // Logged in as a separate user, so the opened profile is someone else's and is shown
        // rather than sent to the editor.
        logInNewUser(onboardedUser());
        String id = otherPublicUser(new JSONObject().put("deliveryCount", 5).put("rating", 0.8).put("ratingCount", 2));
        open(id);
        waitFor(() -> visibility(R.id.swipeRefresh) == View.VISIBLE);

        Resources res = activity.getResources();
        assertEquals(View.GONE, visibility(R.id.progress));
        assertTrue(((SelfieView) activity.findViewById(R.id.viewTakeSelfie)).hasSelfiePreview());
        assertEquals("Bea", text(R.id.txtFirstName));
        // A stored rating of 0.8 is expected to show on the bar as 4.
        assertEquals(4f, ((RatingBar) activity.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        // getQuantityString takes the count twice: once to pick the plural form and once as the
        // format argument.
        assertEquals(res.getQuantityString(R.plurals.formatRatingCount, 2, 2), text(R.id.txtRatedCount));
        assertEquals(res.getQuantityString(R.plurals.formatIveDeliveredXMessages, 5, 5), text(R.id.txtSelfieBaloon));
        assertEquals(Arrays.asList("tea", "jazz"), ((LikesView) activity.findViewById(R.id.viewLikes)).getLikes());

        rest("PUT", "/classes/PublicUser/" + id, new JSONObject().put("deliveryCount", 6));
        // The listener is read from the layout's internal field so that a pull can be triggered
        // without a swipe gesture.
        SwipeRefreshLayout.OnRefreshListener pull =
                ReflectionHelpers.getField(activity.findViewById(R.id.swipeRefresh), "mListener");
        pull.onRefresh();
        // The progress view is already visible when onRefresh returns, before the new count of 6
        // arrives asynchronously.
        assertEquals(View.VISIBLE, visibility(R.id.progress));
        waitFor(() -> text(R.id.txtSelfieBaloon).equals(res.getQuantityString(R.plurals.formatIveDeliveredXMessages, 6, 6)));
        assertEquals(View.GONE, visibility(R.id.progress));
    }

    @Test
    public void aFailedLoadShowsAnErrorViewWhoseRetryLoadsAgain() throws Exception {
        logInNewUser(onboardedUser());
        // An empty ACL leaves the PublicUser row readable by no client, so the first load fails.
        String id = otherPublicUser(new JSONObject().put("ACL", new JSONObject()));
        open(id);
        waitFor(() -> visibility(R.id.errorView) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.swipeRefresh));
        assertEquals(activity.getString(R.string.errorCantGetPublicUser), text(R.id.txtErrorMessage));
        assertEquals(activity.getString(R.string.retry), text(R.id.btnError));

        // Granting public read lets the retry succeed where the first load failed.
        rest("PUT", "/classes/PublicUser/" + id,
                new JSONObject().put("ACL", new JSONObject().put("*", new JSONObject().put("read", true))));
        activity.findViewById(R.id.btnError).performClick();
        // The click hides the error view at once; the new load then completes asynchronously.
        assertEquals(View.GONE, visibility(R.id.errorView));
        waitFor(() -> visibility(R.id.swipeRefresh) == View.VISIBLE);
        assertEquals("Bea", text(R.id.txtFirstName));
    }

    @Test
    public void onesOwnProfileOpensTheEditor() throws Exception {
        ParseUser user = logInNewUser(onboardedUser());
        open(user.getParseObject("publicUser").getObjectId());

        // Opening one's own PublicUser id starts ProfileEditActivity and finishes this screen
        // rather than showing the public view.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileEditActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
