package com.tallevio.user.signup;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tallevio.user.CurrentUser;
import com.tallevio.user.SessionHelper;

/**
 * Handles the result of a background profile save. All UI work is posted to the handler.
 */
final class SaveProfileCallback implements a.l {
    final Handler handler;
    final Context context;
    final CurrentUser currentUser;

    SaveProfileCallback(Handler uiHandler, Context applicationContext, CurrentUser currentUser) {
        this.handler = uiHandler;
        this.context = applicationContext;
        this.currentUser = currentUser;
    }

    @Override
    public Object then(a.m task) {
        return handleResult(task);
    }


    public Void handleResult(a.m<Void> arrived) {
        if (arrived.d() || arrived.c() || arrived.f() != null) {
            if (arrived.f() != null) {
                Log.e("SAPPUser", "Failed to save profile, I'll try in background: " + arrived.f().getMessage(), arrived.f());
            }

            // Session errors go to SessionHelper. Any other failure queues the object with
            // saveEventually and reports that it will be saved later.
            if (SessionHelper.isSessionError(arrived.f())) {
                handler.post(new SessionErrorRunnable(this));
            } else {
                // server or network error, save in background
                currentUser.getParseObject().saveEventually();
                // saveEventually runs on the callback's thread; only the refresh and the toast are
                // posted.
                handler.post(new ProfileSavedLaterRunnable(this));
            }
        } else {
            handler.post(new ProfileSavedRunnable(this));
        }
        // Always null, since the result type is Void.
        return null;
    }
}
