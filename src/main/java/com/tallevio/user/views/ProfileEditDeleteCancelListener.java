/*
 * Closes the dialog when it is cancelled and clears the profile view's deleteAccountDialog field,
 * so the view keeps no reference to it.
 */
package com.tallevio.user.views;

import android.content.DialogInterface;

class ProfileEditDeleteCancelListener implements DialogInterface.OnCancelListener {
    final ProfileEditStandardView profileView;
    ProfileEditDeleteCancelListener(ProfileEditStandardView profileView) {
        this.profileView = profileView;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        profileView.deleteAccountDialog = null;
    }
}
