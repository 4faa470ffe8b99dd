package com.tallevio.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told when the current user or the user's public profile changed. Registered through
 * ProfileRefresher.register.
 */
public abstract class UserChangeListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onUserChanged();
    }

    protected abstract void onUserChanged();
}
