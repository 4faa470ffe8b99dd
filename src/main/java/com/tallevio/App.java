/*
 * Application subclass that saves itself as a static context at startup, registers the Parse
 * subclasses, initializes Parse and its Facebook utilities, and starts a push-channel
 * subscription. The static helpers for assets, Picasso and push state need onCreate to have run
 * first. Push state lives in static flags that are checked and set under the class lock, so while
 * a subscription is pending or done, further subscribe calls return at once. The outcome of the
 * subscription goes to a PushSubscriptionCallback.
 */
package com.tallevio;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.parse.Parse;
import com.parse.ParseCrashReporting;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.squareup.picasso.Picasso;
import com.tallevio.android.R;
import com.tallevio.message.Message;
import com.tallevio.notification.ParseNotification;
import com.tallevio.user.PublicUser;

public class App extends Application {

    private Picasso picasso;
    private static Context appContext;
    static long retryDelayMs = 5000;
    static boolean subscribing;
    static boolean pushSubscribed;
    static long retryCount = 0;

    public static final AssetManager getAssetManager() {

        return appContext.getAssets();
    }

    public static Picasso getPicasso(Context context) {

        // The cast holds because the application context of this app is this App instance.
        App application = (App) context.getApplicationContext();
        return application.getOrCreatePicasso();
    }

    public static final boolean isPushSubscribed() {
        return pushSubscribed;
    }

    /**
     * Synchronized on the class, so two callers cannot both pass the check on subscribing and
     * start two subscriptions.
     */
    static synchronized void subscribeToPushChannel() {

        Context ctx = appContext;
        if (ctx == null)
            throw new IllegalStateException("Can't call this before the app context exist");

        if (pushSubscribed || subscribing)
            return;

        // Set before the background call starts, so calls made while it is running are ignored.
        subscribing = true;

        Log.i("SAPPPushNotif", "Subscribing to Parse push notifications default channel...");

        PushSubscriptionCallback callback = new PushSubscriptionCallback(ctx);
        callback.cancelRetry();
        ParsePush.subscribeInBackground("", callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before initParse, since subscribeToPushChannel throws while appContext is
        // null.
        appContext = this;
        initParse();
    }

    private void initParse() {

        ParseCrashReporting.enable(this);
        // Subclasses are registered before Parse.initialize, as Parse requires.
        ParseObject.registerSubclass(PublicUser.class);
        ParseObject.registerSubclass(Message.class);
        ParseObject.registerSubclass(ParseNotification.class);

        Parse.initialize(new Parse.Configuration.Builder(this).applicationId("YOUR_PARSE_APPLICATION_ID")
                .clientKey("YOUR_PARSE_CLIENT_KEY").server(getString(R.string.parseServerUrl)).build());
        ParseFacebookUtils.initialize(getString(R.string.facebookAppId));
        subscribeToPushChannel();
    }

    /**
     * The unlocked check comes first, then a re-check under the lock on this, so racing callers
     * still create only one Picasso.
     */
    private Picasso getOrCreatePicasso() {

        Picasso localReference = picasso;

        if (localReference == null) {
            synchronized (this) {
                localReference = picasso;
                if (localReference == null) {
                    picasso = localReference = createPicasso();
                }
            }
        }

        return localReference;
    }

    private Picasso createPicasso() {
        return Picasso.with(this);
    }
}
