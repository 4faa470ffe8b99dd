/*
 * Rebuilds ComposeMessageActivity.MessageSavedState from a Parcel by passing it to that class's
 * Parcel constructor, and makes typed arrays of it for the Parcelable machinery.
 */
package com.tallevio.message;

import android.os.Parcel;
import android.os.Parcelable;

final class MessageSavedStateCreator implements Parcelable.Creator<ComposeMessageActivity.MessageSavedState> {
    @Override
    public ComposeMessageActivity.MessageSavedState createFromParcel(Parcel in) {
        return new ComposeMessageActivity.MessageSavedState(in);
    }

    @Override
    public ComposeMessageActivity.MessageSavedState[] newArray(int size) {
        return new ComposeMessageActivity.MessageSavedState[size];
    }
}
