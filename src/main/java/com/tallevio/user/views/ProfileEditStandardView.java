/*
 * Presents the user's profile as one vertical layout that switches between a read-only view mode
 * and an edit mode, and passes button taps to a ProfileEditPresenter. Callers use the
 * ProfileEditView methods to push in names, email, phone, likes and stats, to read back trimmed
 * names and likes, and to show error hints or confirmation dialogs. The mode and four button flags
 * (email from Facebook, password change, Facebook link, Facebook unlink) are kept in fields, so
 * button visibility can be worked out again whenever the mode changes. All of these are written to
 * SavedState together with whether the discard dialog was showing. The discard and delete-account
 * dialogs are held in fields, replaced rather than stacked when shown again, and dismissed when
 * the view leaves its window.
 */
package com.tallevio.user.views;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;
import com.tallevio.user.signup.ProfileEditPresenter;
import com.tallevio.user.view.LikesView;
import com.tallevio.user.view.ProfileEditView;
import com.tallevio.user.view.SelfieView;
import com.tallevio.widget.ColorSpan;
import com.tallevio.widget.SomebodyEditText;

import java.util.List;

/**
 * The view is its own click listener for the seven account buttons, so onClick tells them apart by
 * comparing the clicked view with each stored field.
 */
public class ProfileEditStandardView extends LinearLayout implements View.OnClickListener, ProfileEditView {
    /**
     * True while editing and false while viewing; it starts from the editMode XML attribute, and
     * setViewMode and setEditMode assign it before doing anything else.
     */
    private boolean uiEditMode;

    private SelfieView takeSelfiePhotoView;
    /**
     * Package-visible so ProfileEditStandardViewClickListener can reach this input's parent.
     */
    SomebodyEditText firstNameInput;
    private RatingBar ratingBar;
    private TextView ratedCountLabel;
    private LikesView likesView;
    private TextView accountInfoLabel;
    private TextView privacyInfoLabel;
    private TextView lastNameLabel;
    private SomebodyEditText lastNameInput;
    private TextView emailLabel;
    private TextView emailText;
    private Button changeEmailButton;
    private Button linkFacebookButton;
    private Button unlinkFacebookButton;
    private TextView phoneNumberLabel;
    private TextView phoneNumberText;
    private Button changePhoneButton;
    private Button changePasswordButton;
    private Button logoutButton;
    private Button deleteAccountButton;

    /**
     * Receives every button action; it must be set through setPresenter before the first click,
     * because onClick calls it without a null check.
     */
    ProfileEditPresenter presenter;
    /**
     * Non-null only while a discard-changes dialog exists; package-visible so its dismiss listener
     * can set it back to null.
     */
    Dialog discardChangesDialog;
    /**
     * Holds the current delete-account dialog, or null after dismissDeleteAccountDialog has
     * cleared it.
     */
    Dialog deleteAccountDialog;

    /**
     * Already-negated pixel value that becomes the last-name label's bottom margin in view mode.
     */
    private int labelBottomMarginNegative;

    /**
     * These four flags are kept even in view mode, where the matching buttons are hidden anyway,
     * so setEditMode can later show exactly the buttons that are allowed.
     */
    private boolean emailFromFacebook;
    private boolean canChangePassword;
    private boolean facebookLinkVisible;
    private boolean facebookUnlinkVisible;

    public ProfileEditStandardView(Context context) {
        super(context);
        initViews(context, null, 0, 0);
    }

    public ProfileEditStandardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0, 0);
    }

    public ProfileEditStandardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    /**
     * Callable only on API 21 and later, where the four-argument LinearLayout constructor exists.
     */
    @TargetApi(21)
    public ProfileEditStandardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * All four constructors share this method. It reads the starting mode, inflates the layout
     * into this view, caches the child views, wires listeners and styles the text. It applies view
     * or edit mode last, because that step needs every cached child to be non-null.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ProfileEditStandardView, defStyleAttr, defStyleRes);
        // The editMode attribute sets the starting mode from XML. It is read before recycle(),
        // because the TypedArray cannot be used after that.
        final boolean isEditMode = styledAttributes.getBoolean(R.styleable.ProfileEditStandardView_editMode, false);
        styledAttributes.recycle();

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // Inflating with this view as the root attaches the layout's children directly to it, so
        // the findViewById calls below search those children.
        inflate(context, R.layout.profile_edit, this);

        takeSelfiePhotoView = (SelfieView) findViewById(R.id.viewTakeSelfie);

        firstNameInput = (SomebodyEditText) findViewById(R.id.inputFirstName);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratedCountLabel = (TextView) findViewById(R.id.txtRatedCount);
        likesView = (LikesView) findViewById(R.id.viewEditLikes);

        accountInfoLabel = (TextView) findViewById(R.id.txtLabelAccountInfo);
        privacyInfoLabel = (TextView) findViewById(R.id.txtLabelInfoPrivacy);

        lastNameLabel = (TextView) findViewById(R.id.txtLastNameLabel);
        lastNameInput = (SomebodyEditText) findViewById(R.id.inputLastName);
        emailLabel = (TextView) findViewById(R.id.txtEmailLabel);
        emailText = (TextView) findViewById(R.id.txtEmail);
        changeEmailButton = (Button) findViewById(R.id.btnChangeEmail);
        linkFacebookButton = (Button) findViewById(R.id.btnLinkToFacebook);
        unlinkFacebookButton = (Button) findViewById(R.id.btnUnlinkFromFacebook);
        phoneNumberLabel = (TextView) findViewById(R.id.txtLabelPhoneNumber);
        phoneNumberText = (TextView) findViewById(R.id.txtPhoneNumber);
        changePhoneButton = (Button) findViewById(R.id.btnChangePhoneNumber);
        changePasswordButton = (Button) findViewById(R.id.btnChangePassword);
        logoutButton = (Button) findViewById(R.id.btnLogout);
        deleteAccountButton = (Button) findViewById(R.id.btnDeleteAccount);

        changeEmailButton.setOnClickListener(this);
        linkFacebookButton.setOnClickListener(this);
        unlinkFacebookButton.setOnClickListener(this);
        changePhoneButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        deleteAccountButton.setOnClickListener(this);

        // The delete-account label is shown underlined across its whole text.
        SpanUtils.setSpannedText(deleteAccountButton, context.getText(R.string.deleteAccount), new UnderlineSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Stored negated so setViewMode can assign it directly as a margin; a dimension of 6 px,
        // for example, is kept as -6.
        labelBottomMarginNegative = -context.getResources().getDimensionPixelSize(R.dimen.labelViewModeNegativeBottomMargin);

        // isInEditMode is the layout-editor preview flag and has nothing to do with the editMode
        // attribute. Custom fonts are skipped in the preview, and sample data is shown instead.
        if (!isInEditMode()) {
            FontLoader.applyFont(accountInfoLabel, FontFace.BUBBLE, Typeface.NORMAL);
            FontLoader.applyFont(privacyInfoLabel, FontFace.VAUD, Typeface.NORMAL);
            FontLoader.applyFont(lastNameLabel, FontFace.VAUD, Typeface.NORMAL);
            FontLoader.applyFont(emailLabel, FontFace.VAUD, Typeface.NORMAL);
            FontLoader.applyFont(phoneNumberLabel, FontFace.VAUD, Typeface.NORMAL);

            FontLoader.applyFont(emailText, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(phoneNumberText, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(ratedCountLabel, FontFace.POPPED, Typeface.NORMAL);

            FontLoader.applyFont(changeEmailButton, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(linkFacebookButton, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(unlinkFacebookButton, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(changePhoneButton, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(changePasswordButton, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(logoutButton, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(deleteAccountButton, FontFace.POPPED, Typeface.NORMAL);

            // Colors the whole account info heading opaque white.
            SpanUtils.setSpannedText(accountInfoLabel, context.getText(R.string.accountInfo), new ColorSpan(0xFFFFFFFF), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        else {
            // Placeholder profile shown only in the layout-editor preview.
            firstNameInput.setText("Alex");
            lastNameInput.setText("Sample");
            phoneNumberText.setText("+1 5550100123");
            emailText.setText("alex.sample@mail.example");

            int ratingCount = 7;
            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            ratedCountLabel.setText(context.getResources().getQuantityString(R.plurals.formatRatingCount, ratingCount, ratingCount));
            ratingBar.setRating(3.5f);
        }

        // Tapping the account info heading triggers a new layout pass of the first-name input's
        // parent.
        accountInfoLabel.setOnClickListener(new ProfileEditStandardViewClickListener(this));

        // Applied last so every child is cached and styled before its visibility is set.
        // setUIEditMode compares against the value stored here, so a later call with the same mode
        // does nothing.
        if (!isEditMode) {
            setViewMode();
            uiEditMode = false;
        }

        else {
            setEditMode();
            uiEditMode = true;
        }
    }


    /**
     * Adds a layout transition so buttons that appear or disappear on a mode switch are animated,
     * unless a parent ViewGroup already runs a transition of its own.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final ViewParent parent = getParent();
        // True when the parent has no transition or is not a ViewGroup at all, which includes a
        // null parent. A parent ViewGroup that has a transition gives false, and then this view
        // gets none.
        final boolean setLayoutTransition = parent instanceof ViewGroup
                ? ((ViewGroup)parent).getLayoutTransition() == null
                : true;

        if (setLayoutTransition) {
            LayoutTransition layoutTransition = new LayoutTransition();
            // A zero start delay lets the remaining views move into place straight away when
            // hidden buttons go away, instead of waiting.
            layoutTransition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 0);

            // LayoutTransition.enableTransitionType is available after API 15
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // CHANGING animates layout changes of children that are not caused by adding or
                // removing views, such as the last-name label's margin switch.
                layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
            }

            setLayoutTransition(layoutTransition);
        }
    }

    /**
     * Saves the mode, the four button flags and whether the discard dialog is open; the
     * delete-account dialog's state is not recorded.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);

        // Null-checked first because the field is null whenever no discard dialog has been created
        // or the last one was dismissed.
        ss.isDialogShowing = this.discardChangesDialog != null && discardChangesDialog.isShowing();
        ss.uiEditMode = this.uiEditMode;
        ss.emailFromFacebook = this.emailFromFacebook;
        ss.facebookLinkVisible = this.facebookLinkVisible;
        ss.facebookUnlinkVisible = this.facebookUnlinkVisible;
        ss.canChangePassword = this.canChangePassword;
        return ss;
    }

    /**
     * Restores through the public setters rather than the fields, so the matching buttons and
     * labels are updated as well as the stored values.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that onSaveInstanceState did not create goes to LinearLayout unchanged, and none
        // of this view's fields are restored.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState ss = (SavedState) state;
        // The superclass must get back the wrapped state it produced, not the SavedState wrapper.
        super.onRestoreInstanceState(ss.getSuperState());

        // Builds a new discard dialog; showUnsavedChangesDialog first dismisses any dialog still
        // referenced, so at most one is open.
        if (ss.isDialogShowing) {
            showUnsavedChangesDialog();
        }

        // The mode is restored before the flags because each flag setter changes buttons only in
        // edit mode. If the mode equals the current one, this call changes nothing.
        setUIEditMode(ss.uiEditMode);
        setEmailFromFacebook(ss.emailFromFacebook);
        setLinkFacebookEnabled(ss.facebookLinkVisible);
        setUnlinkFacebookEnabled(ss.facebookUnlinkVisible);
        setUserCanChangePassword(ss.canChangePassword);
    }

    /**
     * Closes the discard and delete-account dialogs so they do not outlive the window they were
     * shown in.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dismissDialogs();
    }

    @Override
    public void setPresenter(ProfileEditPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Rebuilds the layout only when the mode actually changes; calling it with the current mode
     * leaves the views untouched.
     */
    @Override
    public void setUIEditMode(boolean editMode) {
        if (this.uiEditMode != editMode) {
            this.uiEditMode = editMode;

            if (editMode) {
                setEditMode();
            }

            else {
                setViewMode();
            }
        }
    }

    public boolean isUIEditMode() {
        return uiEditMode;
    }

    /**
     * An averageRating of -1 means no rating, so the bar is cleared to zero and disabled. Any
     * other value is multiplied by 5, so 0.7 shows as 3.5 stars.
     */
    @Override
    public void setUserStats(int receivedSelfies, float averageRating, int ratingCount) {
        if (averageRating != -1) {
            ratingBar.setRating(averageRating * 5);
            ratingBar.setEnabled(true);
        }

        else {
            ratingBar.setRating(0f);
            ratingBar.setEnabled(false);
        }

        ratedCountLabel.setText(getContext().getResources().getQuantityString(R.plurals.formatRatingCount, ratingCount, ratingCount));
        // The selfie view's balloon text uses the received-selfies count both to pick the plural
        // form and as the number shown.
        takeSelfiePhotoView.setSelfieBaloonText(getContext().getResources().getQuantityString(R.plurals.formatIveDeliveredXMessages, receivedSelfies, receivedSelfies));
    }

    /**
     * Read-only layout: it hides every editing button, shows the rating, rated count and logout,
     * and gives the name inputs the POPPED font outside previews.
     */
    private void setViewMode() {
        uiEditMode = false;

        takeSelfiePhotoView.setUIEditMode(false);
        likesView.setUIEditMode(false);

        if (!isInEditMode()) {
            FontLoader.applyFont(firstNameInput, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(lastNameInput, FontFace.POPPED, Typeface.NORMAL);
        }

        firstNameInput.setUIEditMode(false);
        lastNameInput.setUIEditMode(false);

        // Every edit-only button is hidden here whatever the stored flags say; the flags stay
        // untouched for the next switch to edit mode.
        changeEmailButton.setVisibility(GONE);
        changePasswordButton.setVisibility(GONE);
        changePhoneButton.setVisibility(GONE);
        linkFacebookButton.setVisibility(GONE);
        unlinkFacebookButton.setVisibility(GONE);
        deleteAccountButton.setVisibility(GONE);

        ratingBar.setVisibility(VISIBLE);
        ratedCountLabel.setVisibility(VISIBLE);
        logoutButton.setVisibility(VISIBLE);

        // The negative margin shrinks the gap below the last-name label in view mode, and
        // setEditMode resets it to 0. Reassigning the params makes the change take effect.
        final LayoutParams lastNameLabelLayoutParams = (LayoutParams) lastNameLabel.getLayoutParams();
        lastNameLabelLayoutParams.bottomMargin = labelBottomMarginNegative;
        lastNameLabel.setLayoutParams(lastNameLabelLayoutParams);
    }

    /**
     * Edit layout: it shows the phone and delete buttons and hides the rating, count and logout.
     */
    private void setEditMode() {
        // Must come before the flag setters below, because they change button visibility only
        // while isUIEditMode returns true.
        uiEditMode = true;

        takeSelfiePhotoView.setUIEditMode(true);
        likesView.setUIEditMode(true);

        firstNameInput.setUIEditMode(true);
        lastNameInput.setUIEditMode(true);

        // Reapplying the stored flags through their setters shows each optional button only if its
        // flag allows it; for example, change-password stays GONE when canChangePassword is false.
        setEmailFromFacebook(emailFromFacebook);
        setUserCanChangePassword(canChangePassword);

        changePhoneButton.setVisibility(VISIBLE);
        setLinkFacebookEnabled(facebookLinkVisible);
        setUnlinkFacebookEnabled(facebookUnlinkVisible);

        deleteAccountButton.setVisibility(VISIBLE);

        ratingBar.setVisibility(GONE);
        ratedCountLabel.setVisibility(GONE);
        logoutButton.setVisibility(GONE);

        final LayoutParams lastNameLabelLayoutParams = (LayoutParams) lastNameLabel.getLayoutParams();
        lastNameLabelLayoutParams.bottomMargin = 0;
        lastNameLabel.setLayoutParams(lastNameLabelLayoutParams);
    }

    /**
     * Trimmed, so surrounding spaces are not part of the name, and an input of only spaces gives
     * an empty string.
     */
    @Override
    public String getFirstName() {
        return firstNameInput.getText().toString().trim();
    }

    @Override
    public void setFirstName(String firstName) {
        firstNameInput.setText(firstName);
    }

    @Override
    public String getLastName() {
        return lastNameInput.getText().toString().trim();
    }

    @Override
    public void setLastName(String lastName) {
        lastNameInput.setText(lastName);
    }

    @Override
    public void setEmail(String email) {
        emailText.setText(email);
    }

    /**
     * The flag and the label text update in either mode. The change-email button is changed only
     * in edit mode, where it is hidden if the email came from Facebook.
     */
    @Override
    public void setEmailFromFacebook(boolean fromFacebook) {
        emailFromFacebook = fromFacebook;
        emailLabel.setText(fromFacebook ? R.string.emailFacebookLogin : R.string.email);

        if (isUIEditMode()) {
            changeEmailButton.setVisibility(fromFacebook ? GONE : VISIBLE);
        }
    }

    @Override
    public void setPhoneNumber(Phonenumber.PhoneNumber phoneNumber) {
        // Formatted in libphonenumber's INTERNATIONAL style, which starts with a plus sign and the
        // country code.
        final String internationalPhoneNumber = PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        phoneNumberText.setText(internationalPhoneNumber);
    }

    @Override
    public SelfieView getTakeSelfiePhotoView() {
        return takeSelfiePhotoView;
    }


    /**
     * Called on detach to close both dialogs and drop the references to them.
     */
    private void dismissDialogs() {
        dismissDiscardChangesDialog();
        dismissDeleteAccountDialog();
    }

    /**
     * Builds a cancelable discard dialog. Its Save and Discard buttons, its cancel event and its
     * dismiss event each get a listener bound to this view, and the dismiss listener sets
     * discardChangesDialog back to null.
     */
    @Override
    public void showUnsavedChangesDialog() {
        // Closes any earlier discard dialog first, so repeated calls, for example after a restore,
        // never stack dialogs.
        dismissDiscardChangesDialog();
        discardChangesDialog = new AlertDialogPro.Builder(getContext())
                .setTitle(R.string.dialogProfileDiscardChangesTitle)
                .setMessage(R.string.dialogProfileDiscardChangesMessage)

                .setPositiveButton(R.string.dialogProfileDiscardChangesActionSave, new ProfileEditSaveClickListener(this))
                .setNegativeButton(R.string.dialogProfileDiscardChangesActionDiscard, new ProfileEditDiscardClickListener(this)).setOnCancelListener(new ProfileEditDiscardCancelListener(this))

                .setOnDismissListener(new ProfileEditDiscardDismissListener(this))
                .setCancelable(true).create();
        discardChangesDialog.show();
    }

    /**
     * Does nothing when no dialog is held; otherwise the field is null afterwards whether or not
     * the dismiss listener has already cleared it.
     */
    private void dismissDiscardChangesDialog() {
        if (discardChangesDialog != null) {
            discardChangesDialog.dismiss();
            discardChangesDialog = null;
        }
    }

    /**
     * As with the discard dialog, any earlier delete confirmation is dismissed before a new
     * cancelable one with Delete and Keep actions is shown.
     */
    @Override
    public void showDeleteAccountConfirmation() {
        dismissDeleteAccountDialog();
        deleteAccountDialog = new AlertDialogPro.Builder(getContext())
                .setTitle(R.string.dialotDeleteAccountTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.dialotDeleteAccountMessage)

                .setPositiveButton(R.string.dialotDeleteAccountActionDelete, new ProfileEditDeleteClickListener(this))
                .setNegativeButton(R.string.dialotDeleteAccountActionKeep, new ProfileEditKeepClickListener(this))
                .setOnCancelListener(new ProfileEditDeleteCancelListener(this))

                .setOnDismissListener(new ProfileEditDeleteDismissListener(this))
                .setCancelable(true).create();

        deleteAccountDialog.show();
    }

    /**
     * The flag is stored in either mode; the button changes only in edit mode, and setEditMode
     * applies the stored value when that mode starts.
     */
    @Override
    public void setUserCanChangePassword(boolean canChangePassword) {
        this.canChangePassword = canChangePassword;
        if (isUIEditMode()) {
            changePasswordButton.setVisibility(canChangePassword ? VISIBLE : GONE);
        }
    }

    /**
     * Same pattern as the password flag: the value is always stored but applied to the link button
     * only while editing.
     */
    @Override
    public void setLinkFacebookEnabled(boolean visible) {
        this.facebookLinkVisible = visible;

        if (isUIEditMode()) {
            linkFacebookButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public void setUnlinkFacebookEnabled(boolean visible) {
        this.facebookUnlinkVisible = visible;

        if (isUIEditMode()) {
            unlinkFacebookButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void dismissDeleteAccountDialog() {
        if (deleteAccountDialog != null) {
            deleteAccountDialog.dismiss();
            deleteAccountDialog = null;
        }
    }

    @Override
    public List<String> getLikes() {
        return likesView.getLikes();
    }

    @Override
    public void setLikes(List<String> likes) {
        likesView.setLikes(likes);
    }

    /**
     * Puts the missing-first-name hint on the input and returns the same text so the caller can
     * use the message too.
     */
    @Override
    public String showFirstNameError() {
        final CharSequence errorMessage = getContext().getText(R.string.inputErrorFirstNameIsMissing);
        firstNameInput.setError(errorMessage);
        return errorMessage.toString();
    }

    @Override
    public String showLastNameError() {
        final CharSequence errorMessage = getContext().getText(R.string.inputErrorLastNameMissing);
        lastNameInput.setError(errorMessage);
        return errorMessage.toString();
    }

    /**
     * Matches the clicked view by identity against each button and makes one presenter call; a
     * view not listed here does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == changeEmailButton) {
            presenter.startUsernameEdit();
        }

        else if (view == changePhoneButton) {
            presenter.startPhoneNumberEdit();
        }

        else if (view == changePasswordButton) {
            presenter.startPasswordChange();
        }

        else if (view == deleteAccountButton) {
            presenter.onDeleteAccountClicked();
        }

        else if (view == linkFacebookButton) {
            presenter.onLinkFacebookClicked();
        }

        else if (view == unlinkFacebookButton) {
            presenter.onUnlinkFacebookClicked();
        }

        else if (view == logoutButton) {
            presenter.logOut();
        }
    }

    /**
     * Parcelable state holding six booleans, each written as an int: 1 for true and 0 for false.
     */
    static class SavedState extends View.BaseSavedState {
        /**
         * Android reads this static CREATOR field to rebuild a SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new ProfileEditSavedStateCreator();

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the six ints in exactly the order writeToParcel writes them; any change to one
         * order must also be made to the other.
         */
        public SavedState(Parcel in) {
            super(in);
            this.isDialogShowing = in.readInt() == 1;
            this.uiEditMode = in.readInt() == 1;
            this.emailFromFacebook = in.readInt() == 1;
            this.facebookLinkVisible = in.readInt() == 1;
            this.facebookUnlinkVisible = in.readInt() == 1;
            this.canChangePassword = in.readInt() == 1;
        }

        public boolean isDialogShowing;
        public boolean uiEditMode;
        public boolean emailFromFacebook;
        public boolean facebookLinkVisible;
        public boolean facebookUnlinkVisible;
        public boolean canChangePassword;

        /**
         * Writes the superclass state first, then the flags as 1 or 0, in the order the Parcel
         * constructor reads them back.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.isDialogShowing ? 1 : 0);
            out.writeInt(this.uiEditMode ? 1 : 0);
            out.writeInt(this.emailFromFacebook ? 1 : 0);
            out.writeInt(this.facebookLinkVisible ? 1 : 0);
            out.writeInt(this.facebookUnlinkVisible ? 1 : 0);
            out.writeInt(this.canChangePassword ? 1 : 0);
        }
    }
}
