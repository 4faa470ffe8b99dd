/*
 * Drives Facebook login, link and unlink for one activity through ParseFacebookUtils and reports
 * each outcome to an AccountListener. Every report goes through a ForwardingProfileListener, whose
 * delegate is set by start and cleared by stop. Each operation sets running and clears it in its
 * callback. The activity must forward its results to onActivityResult so the Facebook step can
 * finish. After a link or unlink, the static helpers copy Facebook data into the account or clear
 * it.
 */
package com.tallevio.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Arrays;
import java.util.List;

/**
 * Runs an activity's Facebook login, link and unlink, and tells its AccountListener how they go.
 */
public class AccountSyncManager {

    private static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("public_profile", "email");
    /**
     * The request code for the Facebook step; onActivityResult hands every result to
     * finishAuthentication, whatever its code.
     */
    private static final int FACEBOOK_REQUEST_CODE = 32665;

    public static AccountSyncManager create(Activity activity, AccountListener listener) {
        return new AccountSyncManager(activity, listener);
    }

    /**
     * A request that copies the user's Facebook id and name into the account.
     */
    public static Request newFacebookSyncRequest(Context context, Session session, final CurrentUser user) {
        final Context appContext = context.getApplicationContext();
        return Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser graphUser, Response response) {
                if (graphUser != null) {
                    user.setFacebookData(graphUser.getId(), graphUser.getName());
                    // saveEventually queues the save, so this callback does not wait for the
                    // server.
                    user.getParseUser().saveEventually();
                    ProfileRefresher.refresh(appContext);
                } else {
                    Log.w("SAAPFacebook", "Couldn't get the facebook user: " + response.getError());
                }
            }
        });
    }

    public static void clearFacebookData(CurrentUser user) {
        user.setFacebookData(null, null);
        user.getParseUser().saveEventually();
    }

    /**
     * The account's Facebook session is no longer valid: it is closed, so the next link or login
     * asks Facebook again.
     */
    static void handleInvalidLinkedSession(Context context, ParseException e) {
        Log.w("SAAPFacebook", "Invalid linked facebook session", e);
        Session session = ParseFacebookUtils.getSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    final Context context;
    private final Activity activity;
    private final AccountListener listener;
    /**
     * Callbacks report here rather than to listener directly, which is what lets stop cut them
     * off.
     */
    private final ForwardingProfileListener forwardingListener;
    /**
     * Set when an operation starts and cleared in its callback; isRunning reads it.
     */
    private boolean running;

    private AccountSyncManager(Activity activity, AccountListener listener) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.listener = listener;
        this.forwardingListener = new ForwardingProfileListener(this);
    }

    public void start() {
        forwardingListener.setDelegate(listener);
    }

    /**
     * Results that arrive after this are dropped.
     */
    public void stop() {
        forwardingListener.setDelegate(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Parse Facebook login and link callbacks below depend on this call from the
        // activity's onActivityResult.
        ParseFacebookUtils.finishAuthentication(requestCode, resultCode, data);
    }

    public boolean isSessionValid() {
        return SessionHelper.hasValidSession();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Logs in with Facebook. A new account is a Facebook account that still has to be confirmed
     * (sign-up). Either way this installation becomes the account's active one.
     */
    public void logInWithFacebook() {
        running = true;
        forwardingListener.onFacebookLoginStarted(false);
        ParseFacebookUtils.logIn(FACEBOOK_PERMISSIONS, activity, FACEBOOK_REQUEST_CODE, new LogInCallback() {
            @Override
            public void done(ParseUser parseUser, ParseException e) {
                // No user means failure; e may be null here, which AccountListener.notifyError
                // allows.
                if (parseUser == null) {
                    running = false;
                    forwardingListener.notifyError(e, false);
                    return;
                }
                // Captured for the final report: a returning user gets refreshing true, a new one
                // false.
                final boolean isNew = parseUser.isNew();
                final CurrentUser user = new CurrentUser(parseUser);
                if (isNew) {
                    user.setAccountType(AccountType.facebook);
                    user.setNewUser(true);
                }
                SessionHelper.setActiveInstallation(user);
                parseUser.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        running = false;
                        if (e != null) {
                            // A failed save logs the user out again, so the login does not leave a
                            // half-saved session.
                            ParseUser.logOut();
                            forwardingListener.notifyError(e, false);
                        } else {
                            SessionHelper.linkInstallationToUser();
                            forwardingListener.notifyAccountLoaded(user, false, !isNew);
                        }
                    }
                });
            }
        });
    }

    /**
     * Links the user's account to Facebook.
     */
    public void linkFacebook(final CurrentUser user) {
        running = true;
        // A link reports its start with silently true; logInWithFacebook passes false.
        forwardingListener.onFacebookLoginStarted(true);
        ParseFacebookUtils.link(user.getParseUser(), FACEBOOK_PERMISSIONS, activity, FACEBOOK_REQUEST_CODE, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                running = false;
                if (e != null) {
                    forwardingListener.notifyError(e, true);
                } else if (!user.isFacebookLinked()) {
                    forwardingListener.onFacebookLinkCancelled(true);
                } else {
                    forwardingListener.notifyAccountLoaded(user, true, false);
                }
            }
        });
    }

    /**
     * Unlinks the user's account from Facebook and drops the Facebook data copied into it.
     */
    public void unlinkFacebook(final CurrentUser user) {
        running = true;
        // Unlink sends no start event, unlike login and link.
        ParseFacebookUtils.unlinkInBackground(user.getParseUser(), new SaveCallback() {
            @Override
            public void done(ParseException e) {
                running = false;
                if (e != null) {
                    forwardingListener.onFacebookUnlinkFailed(e);
                } else if (user.isFacebookLinked()) {
                    forwardingListener.onFacebookUnlinkCancelled();
                } else {
                    // Only a confirmed unlink clears the Facebook id and name.
                    clearFacebookData(user);
                    forwardingListener.onFacebookUnlinked(user, true);
                }
            }
        });
    }

    /**
     * Reloads the account after a link or unlink, and tells the screens that show it.
     */
    public void refresh() {
        // Reloads the account through ProfileRefresher with the application context.
        ProfileRefresher.refresh(context);
    }
}
