/*
 * Extends BaseMessageListener with callbacks for a refresh, with or without a loading indicator,
 * for friend and Facebook invites, and for linking Facebook.
 */
package com.tallevio.message.views;

import com.tallevio.message.BaseMessageListener;

public interface ChoseRecipientListener extends BaseMessageListener {

    void onRefreshRequested(boolean showLoading);

    void onInviteFriendRequested();

    void onInviteFacebookFriendRequested();

    void onLinkFacebookRequested();

}
