package com.tallevio.user;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.tallevio.ResultLoader;
import com.tallevio.user.signup.SelfiePresenter;

import java.io.File;
import java.io.IOException;

/**
 * Uploads the prepared selfie as "selfie.jpg", sets it on the current user and saves the user.
 * The photo is deleted after a successful save when removeWhenDone is set.
 */
class SelfieUploadLoader extends ResultLoader<SelfieResult> {
    private final File photo;
    private final boolean removeWhenDone;

    SelfieUploadLoader(Context context, File photo, boolean removeWhenDone) {
        super(context);
        this.photo = photo;
        this.removeWhenDone = removeWhenDone;
    }

    @Override
    public SelfieResult loadInBackground() {
        SelfieResult selfieResult = new SelfieResult();
        try {
            ParseFile parseFile = SelfiePresenter.toParseFile(photo);
            parseFile.save();

            CurrentUser currentUser = CurrentUser.get();
            currentUser.setSelfie(parseFile);
            currentUser.getParseUser().save();
            selfieResult.saved = true;

            if (removeWhenDone) {
                photo.delete();
            }
        } catch (ParseException e) {
            selfieResult.error = e;
            selfieResult.networkFailure = e.getCode() == ParseException.CONNECTION_FAILED;
        } catch (IOException e) {
            selfieResult.error = e;
        }
        return selfieResult;
    }
}
