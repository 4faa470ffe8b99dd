/*
 * Forwards a dialog button click to the profile view's presenter as revertChanges. The dialog and
 * the view's discardChangesDialog field are left as they are.
 */
package com.tallevio.user.views;

import android.content.DialogInterface;

class ProfileEditDiscardClickListener implements DialogInterface.OnClickListener {
    final ProfileEditStandardView profileView;
    ProfileEditDiscardClickListener(ProfileEditStandardView profileView) {
        this.profileView = profileView;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        profileView.presenter.revertChanges();
    }
}
