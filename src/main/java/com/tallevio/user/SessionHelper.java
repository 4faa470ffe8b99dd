package com.tallevio.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.tallevio.DeviceChangedScreenActivity;
import com.tallevio.DispatchActivity;

/**
 * Sessions, one active device per user: the user's activeInstallationId names the installation
 * the account is used on. The server refuses the user's saves from any other installation (error
 * OPERATION_FORBIDDEN) until that installation takes the account over.
 */
public final class SessionHelper {

    static final String ACTION_INACTIVE_DEVICE = "com.tallevio.android.intent.INACTIVE_DEVICE";

    private static final String PREFS = "sessionPrefs";
    private static final String KEY_INACTIVE_PENDING = "inactiveDevicePending";

    private SessionHelper() {
    }

    /**
     * True when the current user has a session and this installation is the user's active one.
     */
    public static boolean hasValidSession() {
        CurrentUser user = CurrentUser.get();
        return user != null && user.getSessionToken() != null && isCurrentInstallation();
    }

    /**
     * True when this installation is the current user's active one, or no installation has taken
     * the account yet (as the server sees it).
     */
    public static boolean isCurrentInstallation() {
        CurrentUser user = CurrentUser.get();
        if (user == null) {
            return false;
        }
        String activeInstallationId = user.getActiveInstallationId();
        return activeInstallationId == null || activeInstallationId.equals(
                ParseInstallation.getCurrentInstallation().getInstallationId());
    }

    /**
     * Makes this installation the user's active one; the user's next save takes the account over.
     */
    public static void setActiveInstallation(CurrentUser user) {
        user.getParseUser().put(CurrentUser.KEY_ACTIVE_INSTALLATION_ID,
                ParseInstallation.getCurrentInstallation().getInstallationId());
    }

    /**
     * Ties this installation to the current user, so the user's pushes reach it.
     */
    public static void linkInstallationToUser() {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put("user", user);
            installation.saveInBackground();
        }
    }

    /**
     * For a user without a valid session: with no session token the user is logged out, otherwise
     * the account is used on another device and that screen opens.
     */
    public static void resolveSession(Context context) {
        CurrentUser user = CurrentUser.get();
        if (user == null) {
            return;
        }
        if (user.getSessionToken() == null) {
            clearSession(context);
        } else {
            context.startActivity(DeviceChangedScreenActivity.createIntent(context)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Logs the user out and starts over.
     */
    public static void clearSession(Context context) {
        CurrentUser.logOut(context);
        context.startActivity(DispatchActivity.createIntent(context));
    }

    /**
     * For a screen coming to the front: an inactive device found while the app was in the
     * background has the session checked now. The screen registers its receiver only after this
     * call, so no broadcast would reach it.
     */
    public static void checkSession(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_INACTIVE_PENDING, false)) {
            prefs.edit().remove(KEY_INACTIVE_PENDING).apply();
            handleSessionError(activity);
        }
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver,
                new IntentFilter(ACTION_INACTIVE_DEVICE));
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static boolean isInactiveDeviceError(ParseException e) {
        return e != null && e.getCode() == ParseException.OPERATION_FORBIDDEN;
    }

    /**
     * Tells the screen in front (its AccountChangeReceiver) that this device is no longer active.
     */
    public static void notifyInactiveNow(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_INACTIVE_DEVICE));
    }

    /**
     * Keeps the news of an inactive device for the next screen that comes to the front.
     */
    public static void scheduleInactiveNotification(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_INACTIVE_PENDING, true).apply();
    }

    /**
     * True for an error that may mean the session is no longer good: an invalid session token or
     * a save from an inactive device. Null gives false.
     */
    public static boolean isSessionError(Exception e) {
        if (!(e instanceof ParseException)) {
            return false;
        }
        ParseException pe = (ParseException) e;
        return pe.getCode() == ParseException.INVALID_SESSION_TOKEN || isInactiveDeviceError(pe);
    }

    /**
     * Checks the session with the server: an invalid session logs the user out, an account used
     * on another device opens that screen.
     */
    public static void handleSessionError(final Context context) {
        CurrentUser user = CurrentUser.get();
        if (user == null) {
            return;
        }
        user.getParseUser().fetchInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser result, ParseException e) {
                if (e != null && e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                    clearSession(context);
                } else if (e != null) {
                    Log.w("SAPPUser", "Couldn't check the session", e);
                } else if (!hasValidSession()) {
                    resolveSession(context);
                }
            }
        });
    }
}
