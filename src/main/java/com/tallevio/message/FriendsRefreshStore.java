/*
 * Keeps the last time friends were refreshed from the phone and from Facebook as millisecond
 * timestamps in a private preferences file, one key per source. Each record call overwrites its
 * key with the current time and commits synchronously. The getters return null until a key is
 * first written or after clearRefreshTimes removes both keys.
 */
package com.tallevio.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class FriendsRefreshStore {

    private final SharedPreferences prefs;

    public static FriendsRefreshStore getInstance(Context context) {
        // Each call returns a new instance, but all of them read and write the same preferences
        // file; using the application context keeps no activity alive.
        return new FriendsRefreshStore(context.getApplicationContext());
    }

    private FriendsRefreshStore(Context context) {
        this.prefs = context.getSharedPreferences("friendsRefresh", Context.MODE_PRIVATE);
    }

    public void recordPhoneRefresh() {
        prefs.edit().putLong("lastRefreshByPhoneTimestamp",
                new Date().getTime()).commit();
    }

    public void recordFacebookRefresh() {
        prefs.edit().putLong("lastRefreshByFacebookTimestamp",
                new Date().getTime()).commit();
    }

    public Date getLastPhoneRefresh() {
        return prefs.contains("lastRefreshByPhoneTimestamp") ?
                new Date(prefs.getLong("lastRefreshByPhoneTimestamp", 0)) : null;
    }

    public Date getLastFacebookRefresh() {
        return prefs.contains("lastRefreshByFacebookTimestamp") ?
                new Date(prefs.getLong("lastRefreshByFacebookTimestamp", 0)) : null;
    }

    public void clearRefreshTimes() {
        prefs.edit().remove("lastRefreshByPhoneTimestamp")
                .remove("lastRefreshByFacebookTimestamp").commit();
    }

}
