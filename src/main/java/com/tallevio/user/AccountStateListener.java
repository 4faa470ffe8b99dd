package com.tallevio.user;

/**
 * The host of a screen that runs Facebook link and unlink through AccountSyncManager.
 */
public interface AccountStateListener {

    /**
     * Adds a listener for the results of the runs.
     */
    void addListener(AccountListener listener);

    void linkFacebook();

    void unlinkFacebook();

    /**
     * Called by a listener once it has handled a link or unlink result.
     */
    void onFacebookActionFinished();
}
