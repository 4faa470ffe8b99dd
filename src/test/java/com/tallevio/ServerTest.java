package com.tallevio;

import com.parse.ParseInstallation;
import com.parse.ParseReset;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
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

    @After
    public void resetParse() {
        ParseReset.reset();
    }

    /** A user name no other run has used. */
    protected static String uniqueEmail() {
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12) + "@test.example";
    }

    /** Idles the main looper until the condition holds, for at most 15 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        fail("condition not met in time");
    }

    protected static JSONObject rest(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
        connection.setRequestProperty("X-Parse-Master-Key", MASTER_KEY);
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
        JSONObject created = rest("POST", "/users",
                fields.put("username", email).put("password", "secret1").put("email", email));
        return ParseUser.become(created.getString("sessionToken"));
    }

    /** The columns of a user who has finished sign-up, phone verification and the selfie. */
    protected static JSONObject onboardedUser() throws Exception {
        JSONObject selfie = rest("POST", "/files/selfie.jpg", new JSONObject());
        return new JSONObject().put("newUser", false).put("firstName", "Ann").put("lastName", "Lee")
                .put("phoneNumber", "+41791234567").put("phoneVerified", true)
                .put("selfie", new JSONObject().put("__type", "File").put("name", selfie.getString("name")))
                .put("activeInstallationId", ParseInstallation.getCurrentInstallation().getInstallationId());
    }

    protected static JSONObject pointer(String className, String objectId) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }
}
