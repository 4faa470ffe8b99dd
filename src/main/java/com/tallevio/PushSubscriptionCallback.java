/*
 * Handles the outcome of a Parse push-channel subscription save and drives retries through static
 * state shared in App (retryCount, retryDelayMs and the subscribing and subscribed flags). Success
 * links the installation to the user. The first failure resubscribes at once. Later connection
 * failures and timeouts wait for a connectivity broadcast. Other errors schedule an alarm whose
 * broadcast reaches a RetryReceiver, which resubscribes.
 */
package com.tallevio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.tallevio.user.SessionHelper;

class PushSubscriptionCallback implements SaveCallback {
    final Context context;
    private PendingIntent retryIntent;

    public PushSubscriptionCallback(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Builds and caches one PendingIntent, so cancelRetry cancels the same alarm that
     * scheduleRetry set; setPackage keeps the broadcast inside this app, and FLAG_CANCEL_CURRENT
     * replaces any earlier PendingIntent with the same request code.
     */
    private PendingIntent getRetryIntent() {
        if (null == retryIntent) {
            Intent retryActionIntent = new Intent("com.tallevio.android.intent.RETRY_PUSH_SERVICE_SUBSCRIPTION");
            retryActionIntent.setPackage(context.getPackageName());
            retryIntent = PendingIntent.getBroadcast(context, 0x112329,
                    retryActionIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return retryIntent;
    }

    final void cancelRetry() {
        PendingIntent retryIntent = getRetryIntent();
        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(retryIntent);
    }

    @Override
    public void done(ParseException e) {
        // Cleared whatever the outcome, before any retry below starts.
        App.subscribing = false;
        if (null == e) {
            App.pushSubscribed = true;
            Log.d("SAPPPushNotif",
                    "successfully subscribed to the broadcast channel.");
            SessionHelper.linkInstallationToUser();
        } else {
            Log.e("SAPPPushNotif", String.format(
                    "PUSH SERVICE subscription FAILED: (%d) %s", e.getCode(),
                    e.getMessage()));
            // App.retryCount counts failed attempts here. Zero means this is the first
            // failure.
            if (App.retryCount == 0) {
                // we don't complain if it fails the first time, we just try again.
                App.retryCount++;
                Log.i("SAPPPushNotif",
                        "Push service registration - first failure, just try again in a few second");
                App.subscribeToPushChannel();
            } else {
                // Reached only from the second failure on, since the first failure raises
                // retryCount to 1.
                switch (e.getCode()) {
                    case ParseException.CONNECTION_FAILED:
                    case ParseException.TIMEOUT:
                        registerConnectivityReceiver();
                        break;
                    default:
                        if (App.retryCount > 30) {
                            Log.w("SAPPPushNotif",
                                    String.format("Push service registration failed %d times, giving up for now", App.retryCount));
                            // retry once after six hours, then start over with
                            // a short delay
                            App.retryDelayMs = 6 * 60
                                    * 60 * 1000;
                            scheduleRetry();
                            // scheduleRetry has already used the six-hour delay and doubled it, so
                            // this overwrite restores the short delay; setting retryCount to 24
                            // lets failures at counts 24 through 30 schedule seven more retries
                            // before the next six-hour wait.
                            App.retryDelayMs = 5
                                    * 1000;
                            App.retryCount = 24;
                        } else {
                            scheduleRetry();
                        }
                        break;
                }
            }

        }
    }

    public void scheduleRetry() {
        final long delay = App.retryDelayMs;
        // Each call registers a fresh receiver that carries this delay for its log line; the
        // receiver unregisters itself when the broadcast arrives.
        context.registerReceiver(
                new RetryReceiver(this, delay),
                new IntentFilter("com.tallevio.android.intent.RETRY_PUSH_SERVICE_SUBSCRIPTION"));

        PendingIntent intent = getRetryIntent();
        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Log.i("SAPPPushNotif",
                String.format(
                        "Push notification subscription - Scheduling Retry in %d milliseconds",
                        delay));
        // RTC is wall-clock time and does not wake the device, so a sleeping device runs the retry
        // when it next wakes.
        mgr.set(AlarmManager.RTC, delay
                + System.currentTimeMillis(), intent);
        // Example: a 5000 ms delay is used now and the next becomes max(10000, 300000) = 300000;
        // later delays double to 600000, 1200000 and so on.
        App.retryDelayMs = Math.max(App.retryDelayMs * 2, 300000L);
        App.retryCount++;
    }

    public void registerConnectivityReceiver() {
        context.registerReceiver(
                new ConnectivityReceiver(this),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

}
