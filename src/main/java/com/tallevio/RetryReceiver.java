/*
 * Receives the retry broadcast scheduled by PushSubscriptionCallback.scheduleRetry, logs the
 * attempt number and its delay, unregisters itself and starts a new subscription.
 */
package com.tallevio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class RetryReceiver extends BroadcastReceiver {
    final PushSubscriptionCallback owner;
    final long delayMillis;

    RetryReceiver(PushSubscriptionCallback owner, long delayMillis) {
        this.owner = owner;
        this.delayMillis = delayMillis;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.i("SAPPPushNotif",
                String.format(
                        "Push notification subscription - Retry #%d after %d milliseconds",
                        App.retryCount, delayMillis));
        // Unregistering through the owner's context, the one it was registered on, makes each
        // receiver fire at most once.
        this.owner.context.unregisterReceiver(this);
        App.subscribeToPushChannel();
    }
}
