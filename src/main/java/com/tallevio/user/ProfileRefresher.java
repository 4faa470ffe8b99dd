package com.tallevio.user;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

/**
 * Reloads the current user and the user's public profile, then tells the registered
 * UserChangeListeners.
 */
public final class ProfileRefresher {

    static final String ACTION_USER_CHANGED = "com.tallevio.android.intent.USER_CHANGED";

    private ProfileRefresher() {
    }

    public static void register(Context context, UserChangeListener listener) {
        LocalBroadcastManager.getInstance(context).registerReceiver(listener,
                new IntentFilter(ACTION_USER_CHANGED));
    }

    public static void unregister(Context context, UserChangeListener listener) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(listener);
    }

    /**
     * The listeners are told once the reload ends, also when it failed: the user may have
     * changed locally.
     */
    public static void refresh(Context context) {
        final Context appContext = context.getApplicationContext();
        final CurrentUser user = CurrentUser.get();
        if (user == null) {
            notifyChanged(appContext);
            return;
        }
        user.getParseUser().fetchInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser result, ParseException e) {
                if (e != null) {
                    Log.w("SAPPUser", "Couldn't refresh the user", e);
                }
                PublicUser publicUser = user.getPublicUser();
                if (e != null || publicUser == null) {
                    notifyChanged(appContext);
                } else {
                    publicUser.fetchInBackground(new GetCallback<PublicUser>() {
                        @Override
                        public void done(PublicUser result, ParseException e) {
                            notifyChanged(appContext);
                        }
                    });
                }
            }
        });
    }

    private static void notifyChanged(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_USER_CHANGED));
    }
}
