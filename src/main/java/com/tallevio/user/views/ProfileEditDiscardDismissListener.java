/*
 * Once the discard-changes dialog is dismissed, clears the profile view's reference to it so the
 * view no longer holds a closed dialog.
 */
package com.tallevio.user.views;

import android.content.DialogInterface;

class ProfileEditDiscardDismissListener implements DialogInterface.OnDismissListener {
    final ProfileEditStandardView owner;

    ProfileEditDiscardDismissListener(ProfileEditStandardView owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
        owner.discardChangesDialog = null;
    }
}
