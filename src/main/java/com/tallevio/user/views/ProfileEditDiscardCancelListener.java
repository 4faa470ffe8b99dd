/*
 * When the dialog is cancelled, dismisses it and clears the profile view's discardChangesDialog
 * field, so the view keeps no reference to a closed dialog.
 */
package com.tallevio.user.views;

import android.content.DialogInterface;

class ProfileEditDiscardCancelListener implements DialogInterface.OnCancelListener {
    final ProfileEditStandardView profileView;
    ProfileEditDiscardCancelListener(ProfileEditStandardView profileView) {
        this.profileView = profileView;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        profileView.discardChangesDialog = null;
    }
}
