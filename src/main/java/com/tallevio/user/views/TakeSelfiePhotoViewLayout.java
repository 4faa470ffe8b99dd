/*
 * Inflates the selfie layout and serves a SelfieCapture presenter. It shows a preview from a Uri
 * or from a ParseFile's URL and records whether a source was given. It sets the balloon text and
 * tracks at most one pick dialog at a time. Progress calls only store numbers in volatile fields
 * and post one shared Runnable, which redraws the bar from the latest values. Only the edit mode
 * is saved across state changes, and leaving edit mode also closes the pick dialog.
 */
package com.tallevio.user.views;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.ParseFile;
import com.tallevio.android.R;
import com.tallevio.user.view.SelfieCapture;
import com.tallevio.user.view.SelfieView;
import com.tallevio.widget.SelfieImageView;

/**
 * Selfie preview with a speech balloon and the preparation progress. In edit mode a click on the
 * preview asks the presenter for a new photo. Progress may arrive off the main thread, so it is
 * posted to the view before it is shown.
 */
public class TakeSelfiePhotoViewLayout extends LinearLayout implements SelfieView, View.OnClickListener {
    private SelfieImageView selfieImage;
    private TextView balloonText;
    private ProgressBar prepareProgress;

    /**
     * Null until setPresenter is called, and clicks on the preview are ignored while it is null.
     */
    private SelfieCapture presenter;
    /**
     * The single dialog shown through showDialog, or null when none is open.
     */
    private Dialog pickDialog;
    /**
     * Starts true, so the preview reacts to clicks before any mode is set.
     */
    private boolean uiEditMode = true;
    /**
     * Reflects whether the last preview source was non-null, not whether the image actually
     * loaded.
     */
    private boolean hasPreview;
    /**
     * Pixel size read once from sizeSelfiePreview and passed with every image load.
     */
    private int previewSize;

    /**
     * Written from any thread and read by ProgressUpdate on the main thread. A value of -1 marks
     * the bar as hidden.
     */
    private volatile int progressMax;
    private volatile int progress;
    /**
     * One shared instance, so every post refers to the same Runnable and removeCallbacks in
     * onDetachedFromWindow drops all pending ones.
     */
    private final Runnable progressUpdate = new ProgressUpdate();

    public TakeSelfiePhotoViewLayout(Context context) {
        super(context);
        initViews(context);
    }

    public TakeSelfiePhotoViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TakeSelfiePhotoViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        inflate(context, R.layout.take_selfie_photo, this);

        selfieImage = (SelfieImageView) findViewById(R.id.imgSelfie);
        balloonText = (TextView) findViewById(R.id.txtSelfieBaloon);
        prepareProgress = (ProgressBar) findViewById(R.id.progressPrepareSelfie);

        previewSize = context.getResources().getDimensionPixelSize(R.dimen.sizeSelfiePreview);
        selfieImage.setOnClickListener(this);
    }

    @Override
    public void setPresenter(SelfieCapture selfieCapture) {
        this.presenter = selfieCapture;
    }

    @Override
    public void setUIEditMode(boolean editMode) {
        this.uiEditMode = editMode;
        if (!editMode) {
            // Leaving edit mode closes any open pick dialog; entering edit mode opens none.
            dismissPickDialog();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == selfieImage && uiEditMode && presenter != null) {
            presenter.resumePicker();
        }
    }

    @Override
    public void setSelfiePreview(Uri uri) {
        hasPreview = uri != null;
        selfieImage.setImageUri(uri, previewSize);
    }

    @Override
    public void setSelfiePreview(ParseFile parseFile) {
        hasPreview = parseFile != null;
        // A null file passes a null URL, with hasPreview left false.
        selfieImage.setImageUrl(parseFile != null ? parseFile.getUrl() : null, previewSize);
    }

    @Override
    public boolean hasSelfiePreview() {
        return hasPreview;
    }

    @Override
    public void setSelfieBaloonText(CharSequence text) {
        balloonText.setText(text);
        balloonText.setVisibility(text != null ? VISIBLE : GONE);
    }

    @Override
    public void setPrepareSelfieMaxProgress(int max) {
        progressMax = max;
        // Each setter posts the shared Runnable. When it runs, it reads the newest values, so
        // several quick updates may end up drawing the same state.
        post(progressUpdate);
    }

    @Override
    public void setPrepareSelfieProgress(int value) {
        progress = value;
        post(progressUpdate);
    }

    @Override
    public void hidePrepareSelfieProgress() {
        // -1 fails the max > 0 check in ProgressUpdate, which hides the bar. The progress value
        // itself is left unchanged.
        progressMax = -1;
        post(progressUpdate);
    }

    @Override
    public void showDialog(Dialog dialog) {
        // Any earlier dialog is closed first, so only the newest one is tracked and shown.
        dismissPickDialog();
        pickDialog = dialog;
        pickDialog.show();
    }

    @Override
    public boolean isPickDialogShowing() {
        return pickDialog != null && pickDialog.isShowing();
    }

    @Override
    public void dismissPickDialog() {
        // Cleared before dismissing, because the dialog's dismiss listener calls back here.
        final Dialog dialog = pickDialog;
        pickDialog = null;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops pending progress redraws so none runs after the view has left the window.
        removeCallbacks(progressUpdate);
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
        // Goes through setUIEditMode rather than the field, so restoring view mode takes the same
        // path as a normal mode change.
        setUIEditMode(ss.uiEditMode);
    }

    /**
     * Shows the progress bar while a preparation runs (a maximum is known and not yet reached).
     */
    private final class ProgressUpdate implements Runnable {
        @Override
        public void run() {
            // Both fields are copied once, so the check and the bar update use the same pair even
            // if another thread writes in between.
            final int max = progressMax;
            final int value = progress;
            // With max 100 and value 40, the bar shows 40 of 100. A value of 100 (done), a max of
            // 0, or the -1 from hidePrepareSelfieProgress all hide it.
            if (max > 0 && value < max) {
                prepareProgress.setMax(max);
                prepareProgress.setProgress(value);
                prepareProgress.setVisibility(VISIBLE);
            } else {
                prepareProgress.setVisibility(GONE);
            }
        }
    }

    /**
     * Parcel form of the view's edit mode.
     */
    static class SavedState extends View.BaseSavedState {
        /**
         * Parcelable requires this static CREATOR field to rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new TakeSelfiePhotoSavedStateCreator();

        public boolean uiEditMode;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // Must read in the order writeToParcel writes: super state first, then the mode as 1
            // or 0.
            this.uiEditMode = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.uiEditMode ? 1 : 0);
        }
    }
}
