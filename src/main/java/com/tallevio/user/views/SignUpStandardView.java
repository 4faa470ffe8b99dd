/*
 * Shows a sign-up form for a RegistrationPresenter to read and validate. The form has name, email,
 * password and confirmation inputs, a terms-of-service switch with a link, and a likes list that
 * is always editable. Getters return trimmed text. Each show...Error method puts a hint on the
 * matching input, or reveals the terms error label, and returns the message text. Two flags decide
 * the keyboard action label on the last like input: whether that input submits, and whether the
 * email and password inputs are shown; changing either flag works the label out again.
 */
package com.tallevio.user.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevio.RemoteConfig;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;
import com.tallevio.user.signup.RegistrationPresenter;
import com.tallevio.user.view.LikesView;
import com.tallevio.user.view.SignUpView;
import com.tallevio.widget.SomebodySwitch;

import java.util.List;

/**
 * Listens to its own terms switch so that toggling it clears the terms error.
 */
public class SignUpStandardView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, SignUpView {
    RegistrationPresenter presenter;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText passwordConfirmationInput;
    private View termsBox;
    private SomebodySwitch termsSwitch;
    private TextView termsErrorLabel;
    private LikesView likesView;
    private EditText lastLikeInput;
    /**
     * Together with loginAndPasswordVisible below, it selects the keyboard action and label of the
     * last like input; both start true.
     */
    private boolean submitOnLastInput = true;
    private boolean loginAndPasswordVisible = true;

    public SignUpStandardView(Context context) {
        super(context);
        initViews(context, null, 0, 0);
    }

    public SignUpStandardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0, 0);
    }

    public SignUpStandardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(21)
    public SignUpStandardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * No styled attributes are read here, so the attrs and style parameters have no effect on the
     * result.
     */
    private void initViews(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        inflate(context, R.layout.profile_sign_up, this);

        firstNameInput = (EditText) findViewById(R.id.inputFirstName);
        lastNameInput = (EditText) findViewById(R.id.inputLastName);
        emailInput = (EditText) findViewById(R.id.inputEmail);
        passwordInput = (EditText) findViewById(R.id.inputPassword);
        passwordConfirmationInput = (EditText) findViewById(R.id.inputPasswordConfirmation);
        termsBox = findViewById(R.id.boxTermsOfService);
        TextView termsLabel = (TextView) findViewById(R.id.txtTermsOfServiceLabel);
        TextView termsLink = (TextView) findViewById(R.id.txtTermsOfServiceLink);
        termsErrorLabel = (TextView) findViewById(R.id.txtTermsOfServiceError);
        termsSwitch = (SomebodySwitch) findViewById(R.id.checkTermsOfService);
        TextView likesLabel = (TextView) findViewById(R.id.txtLikesLabel);
        likesView = (LikesView) findViewById(R.id.viewEditLikes);
        // inputLike5 is used as the form's last input and gets the editor action listener.
        lastLikeInput = (EditText) findViewById(R.id.inputLike5);
        lastLikeInput.setOnEditorActionListener(new SignUpEditorActionListener(this));
        // Likes are always editable on this form, so edit mode is switched on once here.
        likesView.setUIEditMode(true);

        termsSwitch.setOnCheckedChangeListener(this);
        // INVISIBLE rather than GONE keeps the label's space reserved, so showing the error later
        // does not shift the layout.
        termsErrorLabel.setVisibility(INVISIBLE);

        if (!isInEditMode()) {
            FontLoader.applyFont(likesLabel, FontFace.VAUD, Typeface.NORMAL);
            FontLoader.applyFont(termsLabel, FontFace.VAUD, Typeface.NORMAL);
            FontLoader.applyFont(termsLink, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(termsErrorLabel, FontFace.VAUD, Typeface.NORMAL);
        }

        // The link keeps its text from the layout but gets an underline and a URLSpan to the
        // remotely configured terms address, both spanning the whole text.
        final String termsOfServiceUrl = RemoteConfig.getTermsOfServiceUrl();
        CharSequence termsOfServiceSpan = SpanUtils.applySpan(termsLink.getText(), new UnderlineSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsOfServiceSpan = SpanUtils.applySpan(termsOfServiceSpan, new URLSpan(termsOfServiceUrl), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        termsLink.setText(termsOfServiceSpan);

        // LinkMovementMethod is what lets a tap on the URLSpan open the link; without it the span
        // is only styled text.
        termsLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setPresenter(RegistrationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setUIEditMode(boolean editMode) {
        // we are always in the same edit mode
    }

    @Override
    public String getFirstName() {
        // The name getters trim their input, so a field holding only spaces reads as empty.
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
    public String getEmail() {
        return emailInput.getText().toString().trim();
    }

    @Override
    public void setEmail(String email) {
        emailInput.setText(email);
    }

    /**
     * Trimmed like the other inputs, so spaces typed at either end of the password are dropped.
     */
    @Override
    public String getPassword() {
        return passwordInput.getText().toString().trim();
    }

    public void setPassword(String password) {
        passwordInput.setText(password);
    }

    @Override
    public String getPasswordConfirmation() {
        return passwordConfirmationInput.getText().toString().trim();
    }

    public void setPasswordConfirmation(String password) {
        passwordConfirmationInput.setText(password);
    }

    @Override
    public List<String> getLikes() {
        return likesView.getLikes();
    }

    @Override
    public void setLikes(List<String> likes) {
        likesView.setLikes(likes);
    }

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

    @Override
    public String showEmailMissingError() {
        final CharSequence errorMessage = getContext().getText(R.string.inputErrorEmailIsMissing);
        emailInput.setError(errorMessage);
        return errorMessage.toString();
    }

    @Override
    public String showEmailTakenError() {
        final CharSequence errorMessage = getContext().getText(R.string.inputErrorEmailTaken);
        emailInput.setError(errorMessage);
        return errorMessage.toString();
    }

    @Override
    public String showEmailInvalidError() {
        final CharSequence errorMessage = getContext().getText(R.string.inputErrorEmailInvalid);
        emailInput.setError(errorMessage);
        return errorMessage.toString();
    }

    /**
     * Only reveals the terms error label; the returned message comes from the string resource and
     * is not put on any view here.
     */
    @Override
    public String showTermsError() {
        final CharSequence errorMessage = getContext().getString(R.string.toastErrorMustAcceptTermsAndConditions);
        termsErrorLabel.setVisibility(VISIBLE);
        return errorMessage.toString();
    }

    @Override
    public boolean isTermsOfServiceAccepted() {
        return termsSwitch.isChecked();
    }

    @Override
    public void setTermsOfServiceAccepted(boolean isAccepted) {
        termsSwitch.setChecked(isAccepted);
    }

    @Override
    public String showPasswordError() {
        final CharSequence errorMessage = getContext().getText(R.string.inputErrorPasswordIsMissing);
        passwordInput.setError(errorMessage);
        return errorMessage.toString();
    }

    @Override
    public String showPasswordConfirmationError() {
        final CharSequence errorMessage = getContext().getText(R.string.inputErrorPasswordConfirmationIsMissing);
        passwordConfirmationInput.setError(errorMessage);
        return errorMessage.toString();
    }

    /**
     * Marks both password inputs with the same mismatch hint.
     */
    @Override
    public String showPasswordsMismatchError() {
        final CharSequence errorMessage = getContext().getText(R.string.inputErrorConfirmPasswordsDoNotMatch);
        passwordInput.setError(errorMessage);
        passwordConfirmationInput.setError(errorMessage);
        return errorMessage.toString();
    }

    /**
     * With submit on and email and password shown, the action is GO labelled register. With submit
     * on and them hidden, it is GO labelled confirm. With submit off, it is NEXT with no custom
     * label.
     */
    @Override
    public void setSubmitOnLastInput(boolean submitOn) {
        submitOnLastInput = submitOn;

        if (submitOn) {
            if (loginAndPasswordVisible) {
                lastLikeInput.setImeActionLabel(getContext().getText(R.string.register), EditorInfo.IME_ACTION_GO);
            }

            else {
                lastLikeInput.setImeActionLabel(getContext().getText(R.string.confirm), EditorInfo.IME_ACTION_GO);
            }
        }

        else {
            lastLikeInput.setImeActionLabel(null, EditorInfo.IME_ACTION_NEXT);
        }
    }

    /**
     * Shows or hides the email, password and confirmation inputs together, then runs
     * setSubmitOnLastInput again with the stored flag so the label matches. For example, hiding
     * them while submit is on changes register to confirm.
     */
    @Override
    public void setLoginAndPasswordVisible(boolean visible) {
        loginAndPasswordVisible = visible;

        emailInput.setVisibility(visible ? VISIBLE : GONE);
        passwordInput.setVisibility(visible ? VISIBLE : GONE);
        passwordConfirmationInput.setVisibility(visible ? VISIBLE : GONE);

        setSubmitOnLastInput(submitOnLastInput);
    }

    /**
     * Any toggle of the terms switch, on or off, hides the terms error label again.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isAccepted) {
        if (compoundButton == termsSwitch) {
            termsErrorLabel.setVisibility(INVISIBLE);
        }
    }
}
