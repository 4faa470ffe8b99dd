package com.tallevio;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;

import com.parse.ParseInstallation;
import com.parse.ParseReset;
import com.parse.ParseUser;
import com.tallevio.android.R;
import com.tallevio.push.SomebodyPushService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the local Parse server (stubs/server, started before the tests).
 * The server's own side (setting up users, reading what the app wrote) goes through its REST API
 * with the master key.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    static final String SERVER = "http://127.0.0.1:1337/parse";
    static final String MASTER_KEY = "local-master-key";

    /** Activities the code started that the test has not taken yet, oldest first. */
    private static final List<Intent> startedActivities = new ArrayList<>();

    @After
    public void resetParse() throws Exception {
        ParseReset.reset();
        startedActivities.clear();
        heldWork.clear();
        // The local broadcasts go through one manager per process, which would keep the first
        // test's application; each test has a new one.
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
    }

    /** The loaders' background work held back by holdBackgroundWork, oldest first. */
    private static final List<Runnable> heldWork = new ArrayList<>();

    /** Holds back the loaders' background work, as a slow network would, until released. */
    protected static void holdBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor(heldWork::add);
    }

    /** Runs the held background work, and what comes after it, as usual again. */
    protected static void releaseBackgroundWork() {
        ShadowPausedAsyncTask.overrideExecutor(null);
        heldWork.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        heldWork.clear();
    }

    /** A user name no other run has used. */
    protected static String uniqueEmail() {
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "@test.example";
    }

    /** Idles the main looper until the condition holds, for at most 30 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    protected static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        return rest(null, method, path, body);
    }

    /** A REST call made as the user with the given session token, or with the master key for null. */
    protected static JSONObject rest(String sessionToken, String method, String path, JSONObject body)
            throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        if (sessionToken == null) {
            connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
        } else {
            connection.setRequestProperty("X-Parse-Client-Key", "YOUR_PARSE_CLIENT_KEY");
            connection.setRequestProperty("X-Parse-Session-Token", sessionToken);
        }
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        JSONObject result = new JSONObject(bytes.toString("UTF-8"));
        if (code >= 400)
            throw new IllegalStateException(method + " " + path + ": " + result);
        return result;
    }

    /** The rows of a class that match the where clause, through the master key. */
    protected static org.json.JSONArray query(String className, JSONObject where) throws Exception {
        String path = "/classes/" + className + "?order=-createdAt&where="
                + URLEncoder.encode(where.toString(), "UTF-8");
        return rest("GET", path, null).getJSONArray("results");
    }

    /**
     * Creates a user on the server with the given columns and makes it the app's current user. The
     * password is "secret1".
     */
    protected static ParseUser logInNewUser(JSONObject fields) throws Exception {
        String email = uniqueEmail();
        rest("POST", "/users", fields.put("username", email).put("password", "secret1").put("email", email));
        // A user made with the master key gets no session; logging in gives one.
        JSONObject session = rest("POST", "/login", new JSONObject().put("username", email).put("password", "secret1"));
        return ParseUser.become(session.getString("sessionToken"));
    }

    /** The columns of a user who has finished sign-up, phone verification and the selfie. */
    protected static JSONObject onboardedUser() throws Exception {
        JSONObject selfie = rest("POST", "/files/selfie.jpg", new JSONObject());
        return new JSONObject().put("newUser", false).put("firstName", "Ann").put("lastName", "Lee")
                .put("phoneNumber", "+41791234567").put("phoneVerified", true)
                .put("selfie", new JSONObject().put("__type", "File").put("name", selfie.getString("name")))
                .put("activeInstallationId", ParseInstallation.getCurrentInstallation().getInstallationId());
    }

    /** Starts the app at DispatchActivity and returns the intent of the screen it routes to. */
    protected static Intent dispatch() throws Exception {
        Robolectric.buildActivity(DispatchActivity.class).setup();
        return nextStarted();
    }

    /**
     * Logs in a new onboarded user with no mission, starts the app at DispatchActivity and opens
     * the home screen it routes to.
     */
    protected static ActivityController<SomebodyActivity> openHome() throws Exception {
        logInNewUser(onboardedUser());
        Intent home = dispatch();
        assertEquals(SomebodyActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(SomebodyActivity.class, home).setup();
    }

    /** Waits for the next activity the code starts, in the order they were started. */
    private static Intent nextStarted() throws Exception {
        waitFor(() -> {
            // Robolectric hands out the newest start first.
            int at = startedActivities.size();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
                startedActivities.add(at, next);
            return !startedActivities.isEmpty();
        });
        return startedActivities.remove(0);
    }

    /**
     * Waits for the code to start activities, checks the class of the newest and returns its
     * intent; the ones started before it (such as the back stack started with it) are dropped.
     */
    protected static Intent lastStarted(Class<? extends Activity> expected) throws Exception {
        Intent last = nextStarted();
        while (!startedActivities.isEmpty())
            last = startedActivities.remove(0);
        assertEquals(expected.getName(), last.getComponent().getClassName());
        return last;
    }

    /** Waits for the next activity the code starts, checks its class and returns its intent. */
    protected static Intent nextStarted(Class<? extends Activity> expected) throws Exception {
        Intent next = nextStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** True when the latest toast shows the string. */
    protected static boolean toastShown(int stringId) {
        return RuntimeEnvironment.getApplication().getString(stringId)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** Idles until the latest toast shows the given text. */
    protected static void waitForToast(int textId) throws Exception {
        String text = RuntimeEnvironment.getApplication().getString(textId);
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Clicks an item of the activity's toolbar menu, as a tap does: a disabled item does nothing. */
    protected static boolean clickToolbarItem(Activity activity, int itemId) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
    }

    /** Taps a button of the dialog shown last. */
    protected static void tapDialogButton(int which) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the navigation (up) button of the activity's toolbar. */
    protected static void clickNavigation(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton)
                toolbar.getChildAt(i).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Puts the user with the given session at the given place, seen there now. */
    protected static void placeUser(String session, double latitude, double longitude) throws Exception {
        rest("PUT", "/users/" + rest(session, "GET", "/users/me", null).getString("objectId"), seenAt(latitude, longitude));
    }

    /** The columns of a user last seen now at the given place. */
    protected static JSONObject seenAt(double latitude, double longitude) throws Exception {
        return new JSONObject()
                .put("lastLocation", new JSONObject().put("__type", "GeoPoint")
                        .put("latitude", latitude).put("longitude", longitude))
                .put("lastLocationAt", new JSONObject().put("__type", "Date")
                        .put("iso", java.time.Instant.ofEpochMilli(System.currentTimeMillis()).toString()));
    }

    /**
     * Hands PushBroadcastReceiver the push a device would get with the given data, then runs the
     * service it starts, if any, as the system would.
     */
    protected static void receivePush(JSONObject data) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        shadowOf(getMainLooper()).idle();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; )
            if (SomebodyPushService.class.getName().equals(service.getComponent().getClassName()))
                Robolectric.buildIntentService(SomebodyPushService.class, service).create().handleIntent();
    }

    /**
     * A message from a new sender to a new recipient, and a new messenger, all onboarded; the
     * messenger, made last, is the current user. The parties are kept as their session tokens:
     * becoming another user on the device clears the token of the ParseUser before, not its
     * session. The cloud functions move the message on as its parties would, and make the
     * Notification rows the pushes would carry.
     */
    protected static class Delivery {
        public final String sender = logInNewUser(onboardedUser()).getSessionToken();
        public final String recipient = logInNewUser(onboardedUser()).getSessionToken();
        public final String messenger = logInNewUser(onboardedUser()).getSessionToken();
        public final String messageId = rest("POST", "/classes/Message", new JSONObject().put("status", "created")
                .put("body", "Hello").put("sender", publicUser(sender)).put("recipient", publicUser(recipient)))
                .getString("objectId");

        public Delivery() throws Exception {
        }

        /** A pointer to the PublicUser of the user with the given session. */
        public static JSONObject publicUser(String session) throws Exception {
            return rest(session, "GET", "/users/me", null).getJSONObject("publicUser");
        }

        /** Calls the cloud function for the message as the party with the given session. */
        public void call(String session, String function, JSONObject params) throws Exception {
            rest(session, "POST", "/functions/" + function, params.put("messageId", messageId));
        }

        /** The newest Notification row of the type made for the message. */
        public JSONObject notification(String type) throws Exception {
            return query("Notification", new JSONObject().put("type", type)
                    .put("message", pointer("Message", messageId))).getJSONObject(0);
        }

        public String messageStatus() throws Exception {
            return rest("GET", "/classes/Message/" + messageId, null).getString("status");
        }
    }

    protected static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }
}
