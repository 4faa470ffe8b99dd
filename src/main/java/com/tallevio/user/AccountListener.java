package com.tallevio.user;

/**
 * Told how a Facebook login, link or unlink run by AccountSyncManager goes. The boolean passed
 * with the link events is true for a link to the logged-in user and false for a login.
 */
public interface AccountListener {

    /**
     * A login or link has started.
     */
    void onFacebookLoginStarted(boolean silently);

    /**
     * The login or link is done; the user is logged in (or linked).
     */
    void notifyAccountLoaded(CurrentUser currentUser, boolean silently, boolean refreshing);

    /**
     * The login or link failed. The exception is null when the login ended without a user and
     * without an error.
     */
    void notifyError(Exception e, boolean silently);

    /**
     * The link was cancelled by the user.
     */
    void onFacebookLinkCancelled(boolean silently);

    void onFacebookUnlinked(CurrentUser currentUser, boolean silently);

    void onFacebookUnlinkFailed(Exception e);

    void onFacebookUnlinkCancelled();
}
