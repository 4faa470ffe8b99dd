package com.tallevio.message;

import com.tallevio.user.PublicUser;

/**
 * Told when a user row of a FriendListAdapter is tapped.
 */
public interface BaseMessageListener {

    void onItemSelected(int position, PublicUser user);

    void onItemUnselected(int position, PublicUser user);
}
