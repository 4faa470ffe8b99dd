package com.tallevio.user.views;

import android.content.DialogInterface;

class ProfileEditConfirmListener implements DialogInterface.OnClickListener {
    final ProfileEditStandardView profileView;
    ProfileEditConfirmListener(ProfileEditStandardView profileView) {
        this.profileView = profileView;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Confirming only closes the dialog and drops the view's deleteAccountDialog reference.
        // The presenter is not called here.
        dialog.dismiss();
        profileView.deleteAccountDialog = null;
    }
}
