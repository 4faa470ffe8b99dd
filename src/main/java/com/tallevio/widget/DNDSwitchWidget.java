/*
 * Shows an on/off switch with two status panels, reports each change to an optional listener, and
 * manages a dialog with a don't-show-again checkbox. Flipping the switch, either by the user or
 * through setTrackingEnabled, runs onCheckedChanged, which updates the panels and calls the
 * listener; turning the switch on also closes the dialog. showIfNeeded opens the dialog when the
 * app preference asks for it. Saving state records whether the dialog was showing and whether its
 * box was ticked. Restoring sets a pending flag, so the next attach to a window reopens the dialog
 * with the box pre-ticked.
 */
package com.tallevio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevio.AppPreferences;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

public class DNDSwitchWidget extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the dialog built by showDialog, or null once dismissDialog has run. At most one exists
     * at a time, because showDialog dismisses the previous one first.
     */
    private com.alertdialogpro.AlertDialogPro dialog;
    private DNDStatusListener statusListener;
    /**
     * Checkbox of the most recently built dialog. It is kept after the dialog is dismissed, so
     * onSaveInstanceState checks that the dialog is showing before reading it.
     */
    CheckBox dontShowAgainBox;
    private CompoundButton switchStatus;
    private View boxStatusOff;
    private TextView statusOffText;
    private View boxStatusOn;
    private TextView statusOnText;
    /**
     * Set by onRestoreInstanceState when the saved dialog was showing. It is consumed by
     * onAttachedToWindow and cleared when tracking is enabled.
     */
    private boolean pendingShow;
    /**
     * Restored tick of the don't-show-again box, applied each time showDialog builds a dialog.
     */
    private boolean restoredDontShowAgain;

    public DNDSwitchWidget(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public DNDSwitchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public DNDSwitchWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DNDSwitchWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.dnd_switch, this);

        switchStatus = (CompoundButton) findViewById(R.id.switchStatus);
        boxStatusOff = findViewById(R.id.boxStatusOff);
        statusOffText = (TextView) findViewById(R.id.txtStatusOff);
        boxStatusOn = findViewById(R.id.boxStatusOn);
        statusOnText = (TextView) findViewById(R.id.txtStatusOn);

        switchStatus.setOnCheckedChangeListener(this);
        // Font loading is skipped in the layout editor preview.
        if (!isInEditMode()) {
            FontLoader.applyFont(statusOffText, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(statusOnText, FontFace.POPPED, Typeface.NORMAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reopens a dialog that was showing when state was saved. The flag is cleared so that
        // later attaches do not reopen it.
        if (pendingShow) {
            showDialog();
            pendingShow = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes any dialog when the widget leaves its window, so the dialog does not stay up
        // without the view.
        dismissDialog();
    }

    public void setOnDNDStatusChangeListener(DNDStatusListener l) {
        statusListener = l;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == switchStatus) {
            notifyStatusChanged(isChecked);
        }
    }

    private void notifyStatusChanged(boolean newStatus) {
        // setTrackingEnabled calls setChecked with the value the switch already has, which
        // CompoundButton ignores, so this call does not loop back into onCheckedChanged.
        setTrackingEnabled(newStatus);

        if (statusListener != null) {
            statusListener.onDndStatusChanged(newStatus);
        }
    }

    /**
     * Sets the switch and the panels. When the value differs from the switch, setChecked fires
     * onCheckedChanged, which re-enters this method with the same value and then notifies the
     * listener, so an outside call with a new value also reaches the listener. Enabling also drops
     * any pending reopen and closes the dialog.
     */
    public void setTrackingEnabled(boolean enabled) {
        switchStatus.setChecked(enabled);
        // INVISIBLE keeps the space of both panels in the layout, so the widget's size stays the
        // same in either state.
        boxStatusOn.setVisibility(enabled ? VISIBLE : INVISIBLE);
        boxStatusOff.setVisibility(!enabled ? VISIBLE : INVISIBLE);

        if (enabled) {
            pendingShow = false;
            dismissDialog();
        }
    }

    public void showIfNeeded() {
        // The preference is read on every call. If a dialog is already up, showDialog closes it
        // before building a new one.
        boolean needShow = AppPreferences.getInstance(getContext()).isShowDndDialog();
        if (needShow) {
            showDialog();
        }
    }

    private void showDialog() {
        dismissDialog();

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_dnd, null);
        TextView txtTitle = (TextView) contentView.findViewById(R.id.txtStaticPartTitle);
        TextView txt1 = (TextView) contentView.findViewById(R.id.txtStaticPart1);
        TextView txt2 = (TextView) contentView.findViewById(R.id.txtStaticPart2);
        TextView txt3 = (TextView) contentView.findViewById(R.id.txtStaticPart3);
        dontShowAgainBox = (CheckBox) contentView.findViewById(R.id.checkDontShowAgain);
        Button btnOk = (Button) contentView.findViewById(R.id.btnOk);

        // This only ever ticks the box; a false restored value leaves the checkbox in its layout
        // default.
        if (restoredDontShowAgain) {
            dontShowAgainBox.setChecked(true);
        }

        FontLoader.applyFont(txtTitle, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txt1, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txt2, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(txt3, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(dontShowAgainBox, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(btnOk, FontFace.POPPED, Typeface.NORMAL);

        btnOk.setOnClickListener(new DNDOkButtonListener(this));

        dialog = new com.alertdialogpro.AlertDialogPro.Builder(getContext())
                .setView(contentView)
                .setOnCancelListener(new DNDDialogCancelListener(this))
                .setOnDismissListener(new DNDDialogCloseListener(this))
                .setCancelable(true)
                .create();
        // Replaces the window's own background with the color resource R.color.transparent, so
        // only the inflated content draws.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        dialog.show();
    }

    final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState state = new SavedState(parcelable);
        // dontShowAgain is false whenever the dialog is not showing. For example, a dismissed
        // dialog with its box ticked saves false and false.
        state.dialogShowing = dialog != null && dialog.isShowing();
        state.dontShowAgain = state.dialogShowing && dontShowAgainBox != null && dontShowAgainBox.isChecked();
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        // The base view state is restored from the wrapped super state, not from this SavedState
        // itself.
        super.onRestoreInstanceState(savedState.getSuperState());

        // Only the flags are stored here. The dialog is rebuilt later by onAttachedToWindow, not
        // at once.
        pendingShow = savedState.dialogShowing;
        restoredDontShowAgain = savedState.dontShowAgain;
    }

    static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new DNDSavedStateCreator();

        public boolean dialogShowing;
        public boolean dontShowAgain;

        public SavedState(Parcel source) {
            super(source);
            // Reads the two ints in the order writeToParcel writes them, dialogShowing first and
            // then dontShowAgain; 1 means true.
            dialogShowing = (source.readInt() == 1);
            dontShowAgain = (source.readInt() == 1);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(dialogShowing ? 1 : 0);
            out.writeInt(dontShowAgain ? 1 : 0);
        }
    }
}
