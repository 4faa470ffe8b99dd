/*
 * Rebuilds DNDSwitchWidget.SavedState through its Parcel constructor and makes typed arrays of it,
 * which Parcelable.Creator requires when the widget's state is restored.
 */
package com.tallevio.widget;

import android.os.Parcel;
import android.os.Parcelable;

class DNDSavedStateCreator implements Parcelable.Creator<DNDSwitchWidget.SavedState> {

    @Override
    public DNDSwitchWidget.SavedState createFromParcel(Parcel source) {
        return new DNDSwitchWidget.SavedState(source);
    }

    @Override
    public DNDSwitchWidget.SavedState[] newArray(int size) {
        return new DNDSwitchWidget.SavedState[size];
    }
}
