package com.tallevio.user;

import com.parse.ParseException;

/**
 * Receives the result of a PublicUserFetcher load on the main thread.
 */
public interface PublicUserListener {
    void onUserLoaded(PublicUser user, boolean isRefresh);

    void onUserLoadFailed(String userId, ParseException e);
}
