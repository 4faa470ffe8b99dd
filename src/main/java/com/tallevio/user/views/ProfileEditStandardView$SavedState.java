package com.tallevio.user.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Parcel form of ProfileEditStandardView's mode, dialog and button flags.
 */
class ProfileEditStandardView$SavedState extends View.BaseSavedState {
    public static final Creator<ProfileEditStandardView$SavedState> CREATOR = new ProfileEditSavedStateCreator();

    public ProfileEditStandardView$SavedState(Parcelable superState) {
        super(superState);
    }

    public ProfileEditStandardView$SavedState(Parcel in) {
        super(in);
        // Fields are read in the exact order writeToParcel writes them. Any value other than 1
        // reads as false.
        this.isDialogShowing = in.readInt() == 1;
        this.uiEditMode = in.readInt() == 1;
        this.emailFromFacebook = in.readInt() == 1;
        this.facebookLinkVisible = in.readInt() == 1;
        this.facebookUnlinkVisible = in.readInt() == 1;
        this.canChangePassword = in.readInt() == 1;
    }

    public boolean isDialogShowing;
    public boolean uiEditMode;
    public boolean emailFromFacebook;
    public boolean facebookLinkVisible;
    public boolean facebookUnlinkVisible;
    public boolean canChangePassword;

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The base state is written first because the Parcel constructor reads it first through
        // super(in).
        super.writeToParcel(out, flags);
        out.writeInt(this.isDialogShowing ? 1 : 0);
        out.writeInt(this.uiEditMode ? 1 : 0);
        out.writeInt(this.emailFromFacebook ? 1 : 0);
        out.writeInt(this.facebookLinkVisible ? 1 : 0);
        out.writeInt(this.facebookUnlinkVisible ? 1 : 0);
        out.writeInt(this.canChangePassword ? 1 : 0);
    }
}
