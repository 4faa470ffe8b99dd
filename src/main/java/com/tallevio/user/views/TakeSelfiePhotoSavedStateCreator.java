/*
 * Parcelable creator for the selfie layout's SavedState. It rebuilds an instance from a parcel
 * through its Parcel constructor and allocates arrays of the requested size.
 */
package com.tallevio.user.views;

import android.os.Parcel;
import android.os.Parcelable;

final class TakeSelfiePhotoSavedStateCreator implements Parcelable.Creator<TakeSelfiePhotoViewLayout.SavedState> {
    @Override
    public TakeSelfiePhotoViewLayout.SavedState createFromParcel(Parcel in) {
        return new TakeSelfiePhotoViewLayout.SavedState(in);
    }
    @Override
    public TakeSelfiePhotoViewLayout.SavedState[] newArray(int size) {
        return new TakeSelfiePhotoViewLayout.SavedState[size];
    }
}
