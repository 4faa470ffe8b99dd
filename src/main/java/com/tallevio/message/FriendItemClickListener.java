/*
 * Holds the data position and user captured when the row was bound, and forwards a tap to
 * FriendListAdapter.onUserClicked, which chooses between select and unselect.
 */
package com.tallevio.message;

import android.view.View;

import com.tallevio.user.PublicUser;

class FriendItemClickListener implements View.OnClickListener {
    final FriendListAdapter adapter;
    final int position;
    final PublicUser user;

    FriendItemClickListener(FriendListAdapter adapter, int position, PublicUser user) {
        this.adapter = adapter;
        this.position = position;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        adapter.onUserClicked(position, user);
    }
}
