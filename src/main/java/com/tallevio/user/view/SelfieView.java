/*
 * Selfie widget contract: previews from a Uri or a ParseFile, a preparation progress bar with a
 * settable maximum, a balloon text and a pick dialog. Its controller attaches through
 * setPresenter.
 */
package com.tallevio.user.view;

import android.app.Dialog;
import android.net.Uri;

import com.parse.ParseFile;

public interface SelfieView {
    void setPrepareSelfieMaxProgress(int max);
    void setSelfiePreview(Uri uri);
    void setSelfiePreview(ParseFile parseFile);
    void hidePrepareSelfieProgress();
    void setSelfieBaloonText(CharSequence text);
    void setPrepareSelfieProgress(int progress);
    void showDialog(Dialog dialog);
    boolean isPickDialogShowing();
    void dismissPickDialog();
    boolean hasSelfiePreview();
    void setPresenter(SelfieCapture selfieCapture);

    void setUIEditMode(boolean editMode);
}
