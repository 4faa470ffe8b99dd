package com.tallevio.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state for the do-not-disturb widget. It records whether the dialog was showing and whether
 * its checkbox was ticked.
 */
class DNDSwitchWidget$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<DNDSwitchWidget$SavedState> CREATOR = new DNDSavedStateCreator();

    public boolean dialogShowing;
    public boolean dontShowAgain;

    /**
     * The read order must match writeToParcel: dialogShowing first, then dontShowAgain. Each is an
     * int where 1 means true.
     */
    public DNDSwitchWidget$SavedState(Parcel source) {
        super(source);
        dialogShowing = (source.readInt() == 1);
        dontShowAgain = (source.readInt() == 1);
    }

    public DNDSwitchWidget$SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Booleans are written as ints, 1 or 0, to match the constructor's readInt calls.
        out.writeInt(dialogShowing ? 1 : 0);
        out.writeInt(dontShowAgain ? 1 : 0);
    }
}
