package com.tallevio.user.views;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds ProfileEditLikesStandardView.SavedState from a Parcel, and
 * makes typed arrays of it.
 */
final class ProfileEditLikesSavedStateCreator implements Parcelable.Creator<ProfileEditLikesStandardView.SavedState> {
    @Override
    public ProfileEditLikesStandardView.SavedState createFromParcel(Parcel parcel) {
        return new ProfileEditLikesStandardView.SavedState(parcel);
    }

    @Override
    public ProfileEditLikesStandardView.SavedState[] newArray(int size) {
        return new ProfileEditLikesStandardView.SavedState[size];
    }
}
