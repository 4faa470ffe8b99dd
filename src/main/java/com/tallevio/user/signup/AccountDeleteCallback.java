/*
 * Continuation attached to an account deletion task that picks a follow-up from the outcome.
 * Session errors go to session handling through the stored main-thread handler. Other failures
 * queue the deletion with deleteEventually and show a pending notice. Success shows a deleted
 * notice. Notices run on the UI thread through the presenter's activity.
 */
package com.tallevio.user.signup;

import android.os.Handler;
import android.util.Log;

import bolts.Continuation;
import bolts.Task;

import com.parse.ParseUser;
import com.tallevio.user.SessionHelper;

class AccountDeleteCallback implements Continuation {
    final ProfileEditPresenter presenter;
    final Handler handler;
    final ParseUser user;

    AccountDeleteCallback(ProfileEditPresenter profileEditPresenter,
                          Handler uiHandler, ParseUser user) {
        this.presenter = profileEditPresenter;
        this.handler = uiHandler;
        this.user = user;
    }

    @Override
    public Object then(Task task) {
        return handleResult(task);
    }

    public Void handleResult(Task<Void> arrived) {
        // A task that is faulted, cancelled or carrying an error takes the failure branch.
        if (arrived.isFaulted() || arrived.isCancelled() || arrived.getError() != null) {
            if (arrived.getError() != null) {
                Log.e("SAPPUser", "Failed to delete account, I'll try in background: " + arrived.getError().getMessage(), arrived.getError());
            }

            if (SessionHelper.isSessionError(arrived.getError())) {
                handler.post(new SessionErrorOnDeleteRunnable(this));
            } else {
                // server or network error, delete in background
                user.deleteEventually();
                presenter.activity.runOnUiThread(new AccountDeletePendingRunnable(this));
            }
        } else {
            // delete OK, send a success toast
            presenter.activity.runOnUiThread(new AccountDeletedRunnable(this));
        }
        // Returns null in every branch; the Void result carries no data.
        return null;
    }
}
