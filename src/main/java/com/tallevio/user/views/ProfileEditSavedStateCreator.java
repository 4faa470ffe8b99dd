/*
 * Parcelable creator for the profile view's SavedState. It rebuilds an instance from a parcel
 * through its Parcel constructor and allocates arrays of the requested size.
 */
package com.tallevio.user.views;

import android.os.Parcel;
import android.os.Parcelable;

final class ProfileEditSavedStateCreator implements Parcelable.Creator<ProfileEditStandardView.SavedState> {
    @Override
    public ProfileEditStandardView.SavedState createFromParcel(Parcel in) {
        return new ProfileEditStandardView.SavedState(in);
    }
    @Override
    public ProfileEditStandardView.SavedState[] newArray(int size) {
        return new ProfileEditStandardView.SavedState[size];
    }
}
