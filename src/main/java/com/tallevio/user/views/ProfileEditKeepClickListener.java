package com.tallevio.user.views;

import android.content.DialogInterface;

class ProfileEditKeepClickListener implements DialogInterface.OnClickListener {
    final ProfileEditStandardView profileView;
    ProfileEditKeepClickListener(ProfileEditStandardView profileView) {
        this.profileView = profileView;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Keep only closes the dialog and drops the view's deleteAccountDialog reference.
        // The presenter is not called here.
        dialog.dismiss();
        profileView.deleteAccountDialog = null;
    }
}
