/*
 * Parcelable creator that rebuilds MessageWriteView.SavedState from a parcel and makes typed
 * arrays of the requested size.
 */
package com.tallevio.message.views;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<MessageWriteView.SavedState> {
	@Override
	public MessageWriteView.SavedState createFromParcel(Parcel in) {
		return new MessageWriteView.SavedState(in);
	}

	@Override
	public MessageWriteView.SavedState[] newArray(int size) {
		return new MessageWriteView.SavedState[size];
	}
}
