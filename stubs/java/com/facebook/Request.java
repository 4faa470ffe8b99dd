// Stand-in for the Facebook SDK 3's Request, because the Facebook SDK cannot be had here.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/**
 * A Graph API request. With no Facebook session nothing can be asked: executeAsync() answers on
 * the main looper with no user and an error, as a request without an access token is answered.
 */
public final class Request {

    private final GraphUserCallback callback;

    private Request(GraphUserCallback callback) {
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(null, new Response(
                        new FacebookRequestError("An active access token must be used")));
            }
        });
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }
}
