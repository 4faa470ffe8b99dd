package com.tallevio.message.views;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Parcel layout: the super state, then dialogShowing, then keyboardShown, each written as 1 or 0.
 * The constructor must read them in that same order.
 */
class MessageWriteView$SavedState extends View.BaseSavedState {
	
    /**
     * The Parcelable framework finds this static CREATOR field to rebuild the state.
     */
    public static final Parcelable.Creator<MessageWriteView$SavedState> CREATOR = new SavedStateCreator();
    boolean dialogShowing;
    boolean keyboardShown;

    public MessageWriteView$SavedState(Parcel source) {
        super(source);
        this.dialogShowing = source.readInt() == 1;
        this.keyboardShown = source.readInt() == 1;
    }

    public MessageWriteView$SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.dialogShowing ? 1 : 0);
        out.writeInt(this.keyboardShown ? 1 : 0);
    }
}
