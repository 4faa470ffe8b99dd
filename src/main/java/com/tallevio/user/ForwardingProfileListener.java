/*
 * Relays each account event to an optional delegate listener and drops the event when none is set.
 * notifyError also checks for a Parse invalid-linked-session code. When that code is found, it
 * passes the exception and the owner's context to AccountSyncManager's handler. This check runs
 * after the delegate is notified and whether or not a delegate exists.
 */
package com.tallevio.user;

import com.parse.ParseException;

class ForwardingProfileListener implements AccountListener {

    /**
     * Can be replaced at any time through setDelegate; while it is null, every forwarded event is
     * ignored.
     */
    private AccountListener delegate;
    /**
     * Only used to supply the context for the invalid-linked-session handling in notifyError.
     */
    final AccountSyncManager owner;

    ForwardingProfileListener(AccountSyncManager owner) {
        this.owner = owner;
    }

    /**
     * Passing null detaches the current delegate, so later events reach nobody except the session
     * check in notifyError.
     */
    public void setDelegate(AccountListener listener) {
        this.delegate = listener;
    }

    @Override
    public void onFacebookLoginStarted(boolean silently) {
        if (delegate != null) {
            delegate.onFacebookLoginStarted(silently);
        }
    }

    @Override
    public void notifyAccountLoaded(CurrentUser currentUser, boolean silently, boolean refreshing) {
        if (delegate != null) {
            delegate.notifyAccountLoaded(currentUser, silently, refreshing);
        }
    }

    @Override
    public void notifyError(Exception e, boolean silently) {
        if (delegate != null) {
            delegate.notifyError(e, silently);
        }
        if (e instanceof ParseException && ParseException.INVALID_LINKED_SESSION == ((ParseException) e).getCode()) {
            AccountSyncManager.handleInvalidLinkedSession(owner.context, (ParseException) e);
        }
    }

    @Override
    public void onFacebookLinkCancelled(boolean silently) {
        if (delegate != null) {
            delegate.onFacebookLinkCancelled(silently);
        }
    }

    @Override
    public void onFacebookUnlinked(CurrentUser currentUser, boolean silently) {
        if (delegate != null) {
            delegate.onFacebookUnlinked(currentUser, silently);
        }
    }

    @Override
    public void onFacebookUnlinkFailed(Exception e) {
        if (delegate != null) {
            delegate.onFacebookUnlinkFailed(e);
        }
    }

    @Override
    public void onFacebookUnlinkCancelled() {
        if (delegate != null) {
            delegate.onFacebookUnlinkCancelled();
        }
    }
}
