package com.tallevio.user.signup;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.SessionHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Blocking upload of the selfie file followed by a save of the user. Results reach the UI only
 * through handler posts.
 */
final class SelfieUploadTask implements Callable {
    final CurrentUser currentUser;
    final File selfie;
    final boolean deleteSelfie;
    final Handler handler;
    final Context context;

    SelfieUploadTask(CurrentUser currentUser, File selfie,
                     boolean deleteSelfie, Handler handler, Context context) {
        this.currentUser = currentUser;
        this.selfie = selfie;
        this.deleteSelfie = deleteSelfie;
        this.handler = handler;
        this.context = context;
    }

    @Override
    public Object call() {
        return upload();
    }

    public ParseFile upload() {
        // extract parse file from handled photo and submit to parse server
        ParseFile parseFile = null;
        try {
            parseFile = SelfiePresenter.toParseFile(selfie);
            // The file is saved before the user references it.
            parseFile.save();

            currentUser.setSelfie(parseFile);
            currentUser.getParseUser().save();
            // The selfie file is deleted only after both saves succeed; on any failure it is kept.
            if (deleteSelfie) {
                selfie.delete();
            }

            handler.post(new SelfieUploadSavedRunnable(this));
        } catch (ParseException pe) {
            if (SessionHelper.isSessionError(pe)) {
                handler.post(new SelfieUploadSessionErrorRunnable(this));
            } else {
                // network error, save async & finish editing (let user continue with its flow)
                Log.e("SAPPUser", "User Edit with selfie submission failed for user " + currentUser.getParseUser().getObjectId(), pe);

                // For a non-session ParseException, the selfie is set once its file is saved, and
                // the user is queued with saveEventually instead of failing the edit.
                if (!parseFile.isDirty()) {
                    currentUser.setSelfie(parseFile);
                }
                currentUser.getParseUser().saveEventually();
                handler.post(new SelfieSavedLaterRunnable(this));
            }
        } catch (IOException e) {
            // An IOException takes the same saved-later path but posts
            // SelfieSavedLaterFallbackRunnable. The file could not be read, so the current selfie
            // is kept.
            Log.e("SAPPUser", "User Edit with selfie submission failed for user " + currentUser.getParseUser().getObjectId(), e);
            if (parseFile != null) {
                currentUser.setSelfie(parseFile);
            }
            currentUser.getParseUser().saveEventually();

            handler.post(new SelfieSavedLaterFallbackRunnable(this));
        }


        // Always returns null, even after a successful upload.
        return null;
    }
}
