/*
 * Inflates the likes layout into a vertical LinearLayout and keeps the five inputs in a fixed
 * array. The edit mode is reapplied to every input after each step that can change their text or
 * the mode: construction, setLikes, setUIEditMode and the end of state restore. The view itself
 * saves only the mode. Each input keeps its own text, and applyUIEditMode derives each input's
 * visibility from that text.
 */
package com.tallevio.user.views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.tallevio.android.R;
import com.tallevio.user.view.LikesView;
import com.tallevio.widget.SomebodyEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The five "I like" inputs. getLikes returns the non-empty entries in input order. View mode shows
 * the filled entries as read-only text and hides the empty ones.
 */
public class ProfileEditLikesStandardView extends LinearLayout implements LikesView {
    /**
     * Array order is the order getLikes reports and setLikes fills, and its length of five caps
     * how many likes the view holds.
     */
    private SomebodyEditText[] likeInputs;
    /**
     * Starts false, so a new view is read-only and hides its empty inputs until edit mode is set.
     */
    private boolean uiEditMode;

    public ProfileEditLikesStandardView(Context context) {
        super(context);
        initViews(context);
    }

    public ProfileEditLikesStandardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ProfileEditLikesStandardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);

        inflate(context, R.layout.profile_edit_likes, this);

        likeInputs = new SomebodyEditText[] {
                (SomebodyEditText) findViewById(R.id.inputLike1),
                (SomebodyEditText) findViewById(R.id.inputLike2),
                (SomebodyEditText) findViewById(R.id.inputLike3),
                (SomebodyEditText) findViewById(R.id.inputLike4),
                (SomebodyEditText) findViewById(R.id.inputLike5)
        };

        // Applied at once so the freshly inflated inputs start in view mode, with all of them
        // hidden while empty.
        applyUIEditMode();
    }

    @Override
    public List<String> getLikes() {
        final List<String> likes = new ArrayList<>();
        for (SomebodyEditText input : likeInputs) {
            // Trimmed first, so an input holding only spaces counts as empty and is skipped;
            // inputs "", " tea ", "" give the list ["tea"].
            final String like = input.getText().toString().trim();
            if (!TextUtils.isEmpty(like)) {
                likes.add(like);
            }
        }
        return likes;
    }

    @Override
    public void setLikes(List<String> values) {
        for (int i = 0; i < likeInputs.length; i++) {
            // Input i gets values[i]. Values past the fifth are ignored, and inputs past the end
            // of the list are cleared, as are all five for null. Two values fill inputs 1 and 2
            // and empty 3 to 5.
            likeInputs[i].setText(values != null && i < values.size() ? values.get(i) : null);
        }
        // Reapplied because the new text changes which inputs stay visible in view mode.
        applyUIEditMode();
    }

    @Override
    public void setUIEditMode(boolean edit) {
        this.uiEditMode = edit;
        applyUIEditMode();
    }

    private void applyUIEditMode() {
        for (SomebodyEditText input : likeInputs) {
            input.setUIEditMode(uiEditMode);
            // In edit mode all five inputs show. In view mode only those with text show, so an
            // empty slot leaves no gap.
            input.setVisibility(uiEditMode || input.length() > 0 ? VISIBLE : GONE);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.uiEditMode = this.uiEditMode;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The mode is only stored here. The inputs still get their text after this, and the mode
        // is applied in dispatchRestoreInstanceState.
        this.uiEditMode = ss.uiEditMode;
    }

    /**
     * The inputs restore their text after this view, so the mode is applied once they have.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        applyUIEditMode();
    }

    /**
     * Parcel form of the view's edit mode. The inputs keep their own text.
     */
    static class SavedState extends View.BaseSavedState {
        /**
         * Parcelable requires this static CREATOR field to rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new ProfileEditLikesSavedStateCreator();

        public boolean uiEditMode;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Reads the mode as an int after the super state, with 1 meaning edit mode, mirroring
            // the order writeToParcel uses.
            this.uiEditMode = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.uiEditMode ? 1 : 0);
        }
    }
}
