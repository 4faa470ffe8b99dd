package com.tallevio.user.views;

import android.view.View;
import android.view.ViewGroup;

/**
 * Attached to the account info label in ProfileEditStandardView. Holds the owner to reach its
 * first name input.
 */
class ProfileEditStandardViewClickListener implements View.OnClickListener {
    final ProfileEditStandardView owner;

    ProfileEditStandardViewClickListener(ProfileEditStandardView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Requests a new layout pass for the first name input's parent
        ((ViewGroup)owner.firstNameInput.getParent()).requestLayout();
    }
}
