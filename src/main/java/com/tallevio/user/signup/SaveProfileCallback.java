/*
 * Continuation on a profile save that sorts the outcome into three paths and posts each follow-up
 * to the main-thread handler. Session errors go to SessionErrorRunnable. Other failures queue the
 * user with saveEventually and post ProfileSavedLaterRunnable. Success posts ProfileSavedRunnable.
 */
package com.tallevio.user.signup;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.tallevio.user.CurrentUser;
import com.tallevio.user.SessionHelper;

final class SaveProfileCallback implements Continuation {
    final Handler handler;
    /**
     * Application context, read by the posted runnables for refreshing and toasts.
     */
    final Context context;
    final CurrentUser currentUser;

    SaveProfileCallback(Handler uiHandler, Context applicationContext, CurrentUser currentUser) {
        this.handler = uiHandler;
        this.context = applicationContext;
        this.currentUser = currentUser;
    }

    @Override
    public Object then(Task task) {
        return handleResult(task);
    }


    public Void handleResult(Task<Void> arrived) {
        // A task that is faulted, cancelled or carrying any error takes the failure branch.
        if (arrived.isFaulted() || arrived.isCancelled() || arrived.getError() != null) {
            if (arrived.getError() != null) {
                Log.e("SAPPUser", "Failed to save profile, I'll try in background: " + arrived.getError().getMessage(), arrived.getError());
            }

            if (SessionHelper.isSessionError(arrived.getError())) {
                handler.post(new SessionErrorRunnable(this));
            } else {
                // server or network error, save in background
                currentUser.getParseUser().saveEventually();
                // Posted right after the save is queued; it does not wait for the eventual save to
                // finish.
                handler.post(new ProfileSavedLaterRunnable(this));
            }
        } else {
            handler.post(new ProfileSavedRunnable(this));
        }
        return null;
    }
}
