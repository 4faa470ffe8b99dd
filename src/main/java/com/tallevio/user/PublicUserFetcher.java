package com.tallevio.user;

import android.content.Context;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

/**
 * Loads a PublicUser from the server and reports it to the listener on the main thread. The
 * current user's PublicUser is fetched in place, so CurrentUser sees the new values too.
 */
public class PublicUserFetcher {

    public static PublicUserFetcher create(Context context, PublicUserListener listener) {
        return new PublicUserFetcher(listener);
    }

    private final PublicUserListener listener;

    private PublicUserFetcher(PublicUserListener listener) {
        this.listener = listener;
    }

    /**
     * First load of a profile.
     */
    public void fetch(String publicUserId) {
        load(publicUserId, false);
    }

    public void load(String publicUserId, boolean isRefresh) {
        ParseQuery.getQuery(PublicUser.class)
                .getInBackground(publicUserId, new LoadCallback(listener, publicUserId, isRefresh));
    }

    /**
     * With force the current user's PublicUser is always fetched again, otherwise only when it
     * has no data yet.
     */
    public void loadCurrentUser(boolean force) {
        CurrentUser currentUser = CurrentUser.get();
        PublicUser publicUser = currentUser != null ? currentUser.getPublicUser() : null;
        if (publicUser == null) {
            listener.onUserLoadFailed(null,
                    new ParseException(ParseException.OBJECT_NOT_FOUND, "The user has no public user"));
            return;
        }

        LoadCallback callback = new LoadCallback(listener, publicUser.getObjectId(), force);
        if (force) {
            publicUser.fetchInBackground(callback);
        } else {
            publicUser.fetchIfNeededInBackground(callback);
        }
    }

    private static final class LoadCallback implements GetCallback<PublicUser> {
        final PublicUserListener listener;
        final String publicUserId;
        final boolean isRefresh;

        LoadCallback(PublicUserListener listener, String publicUserId, boolean isRefresh) {
            this.listener = listener;
            this.publicUserId = publicUserId;
            this.isRefresh = isRefresh;
        }

        @Override
        public void done(PublicUser user, ParseException e) {
            if (e != null) {
                listener.onUserLoadFailed(publicUserId, e);
            } else {
                listener.onUserLoaded(user, isRefresh);
            }
        }
    }
}
