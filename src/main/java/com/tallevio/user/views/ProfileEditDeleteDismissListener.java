/*
 * On dismissal, dismisses the dialog and clears the view's deleteAccountDialog field. This matches
 * the cancel listener, so either path leaves the field null.
 */
package com.tallevio.user.views;

import android.content.DialogInterface;

class ProfileEditDeleteDismissListener implements DialogInterface.OnDismissListener {
    final ProfileEditStandardView profileView;
    ProfileEditDeleteDismissListener(ProfileEditStandardView profileView) {
        this.profileView = profileView;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
        profileView.deleteAccountDialog = null;
    }
}
