// Stand-in for Parse's ParseFacebookUtils (Facebook SDK 3), because it and the Facebook SDK cannot be had here.
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.util.Collection;

import bolts.Continuation;
import bolts.Task;

/**
 * Facebook sign-in for Parse users. There is no Facebook service here, so there is never a
 * Facebook session: login and link end as a login the user did not complete. Unlink and isLinked
 * work on the user's own auth data, as the real utilities do.
 */
public final class ParseFacebookUtils {

    private static final String AUTH_TYPE = "facebook";

    private ParseFacebookUtils() {
    }

    public static void initialize(String appId) {
    }

    public static Session getSession() {
        return null;
    }

    /**
     * Ends as a cancelled login: the callback gets no user and no error, on the main looper.
     */
    public static void logIn(Collection<String> permissions, Activity activity, int activityCode,
            final LogInCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, null);
            }
        });
    }

    /**
     * Ends as a cancelled link: the callback gets no error, on the main looper, and the user stays
     * unlinked, so isLinked(user) tells it from a completed link.
     */
    public static void link(ParseUser user, Collection<String> permissions, Activity activity,
            int activityCode, final SaveCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    /**
     * Removes the Facebook auth data and saves the user. A user who is not linked is left as is,
     * and the callback gets no error.
     */
    public static void unlinkInBackground(ParseUser user, final SaveCallback callback) {
        user.unlinkFromInBackground(AUTH_TYPE).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) {
                Exception error = task.getError();
                if (error == null || error instanceof ParseException) {
                    callback.done((ParseException) error);
                } else {
                    callback.done(new ParseException(error));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public static boolean isLinked(ParseUser user) {
        return user.isLinked(AUTH_TYPE);
    }

    /**
     * No Facebook login activity is ever started, so no result comes back to finish.
     */
    public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
    }
}
