package com.tallevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * One-shot receiver for connectivity changes after a push subscription failed for network
 * reasons. Once a network is connected it unregisters itself and subscribes again.
 */
class ConnectivityReceiver extends BroadcastReceiver {
    final PushSubscriptionCallback owner;

    ConnectivityReceiver(PushSubscriptionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) owner.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected())
            return;

        Log.i("SAPPPushNotif", "Push notification subscription - network is back, retrying");
        this.owner.context.unregisterReceiver(this);
        App.subscribeToPushChannel();
    }
}
