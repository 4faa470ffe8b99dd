/*
 * Runs one form in two modes chosen at creation: register mode when nobody is signed in, and
 * confirm mode when CurrentUser.get() already returns a user, whose data is then loaded into the
 * form. RegistrationPresenter wraps SignUpView and has this activity set as its
 * RegistrationListener, while the register button routes by mode to onRegister or onConfirmData.
 * Both submit paths validate the input, save the form into a CurrentUser, mark the presenter as
 * submitting, disable the button and restart loader 5312, which a recreated activity reattaches
 * to. The error handlers undo the submitting state. Whether the abort dialog is showing is saved
 * with the instance state, and the dialog is shown again after recreation.
 */
package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.parse.ParseException;
import com.tallevio.DispatchActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;
import com.tallevio.user.signup.RegistrationListener;
import com.tallevio.user.signup.RegistrationPresenter;
import com.tallevio.user.view.SignUpView;
import com.tallevio.widget.ColorSpan;

import java.util.Locale;

public class SignUpActivity
        extends UserAppActivity
        implements View.OnClickListener, RegistrationListener
{
    // ===================================== Statics =========================================== //

    public static Intent createIntent(Context context)
    {
        return new Intent(context, SignUpActivity.class);
    }

    // ================================== UI Properties ======================================== //

    private TextView titleText;
    private SignUpView signUpView;
    private Button registerButton;
    private View overlay;
    private View progressView;

    private AlertDialogPro abortDialog;

    // ================================== State Properties ===================================== //

    private RegistrationPresenter presenter;

    /**
     * A single callbacks object per activity instance, used by both initLoader and restartLoader
     * for id 5312 in either mode.
     */
    private final LoaderManager.LoaderCallbacks<SignUpResult> signUpLoaderCallbacks =
            new SignUpLoaderCallbacks(this);

    /**
     * The user passed to presenter.saveUser at the latest submit: a newly built CurrentUser when
     * registering, or the signed-in user when confirming.
     */
    CurrentUser user;

    /**
     * Fixed in onCreate by whether a user is already signed in; every mode branch in this class
     * reads it.
     */
    boolean confirmMode;

    // ===================================================================================== //
    // ===================================== Life Cycle ======================================== //
    // ===================================================================================== //

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Computed before any view work because the navigation icon, title, button label and
        // initial load all depend on it.
        confirmMode = CurrentUser.get() != null;

        setContentView(R.layout.activity_sign_up);
        // bindViews must run before the presenter is built, since the presenter receives
        // signUpView.
        bindViews();
        if (confirmMode) {
            // Confirm mode gets the dismiss icon; register mode gets the standard back navigation.
            setNavigationIconRes(R.drawable.ic_menu_dismiss);
        } else {
            setupBackNavigation();
        }

        // Presenter
        presenter = new RegistrationPresenter(signUpView);
        presenter.setConfirmMode(confirmMode);
        presenter.setListener(this);

        registerButton.setOnClickListener(SignUpActivity.this);

        if (confirmMode) {
            setTitle(R.string.titleActivityConfirmAccount);
            SpanUtils.setSpannedText(titleText, getText(R.string.confirmAccount),
                    new ColorSpan(Color.WHITE), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            registerButton.setText(R.string.confirm);
        } else {
            setTitle(R.string.titleActivitySignUp);
            SpanUtils.setSpannedText(titleText, getText(R.string.createAccount),
                    new ColorSpan(Color.WHITE), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            registerButton.setText(R.string.register);
        }

        // The user is loaded into the form only on first creation; after recreation it is not
        // reloaded from CurrentUser here.
        if (confirmMode && savedInstanceState == null) {
            // Load the user, this will signal the view to populate data
            presenter.loadUser(CurrentUser.get());
        }

        // See if there is an ongoing sign up loader
        final Loader<?> loader = getLoaderManager().getLoader(5312);
        // A surviving loader means a submit was in progress before recreation. The submitting
        // state and the disabled button are restored, and initLoader reconnects without
        // resubmitting; otherwise the presenter is told nothing is being submitted.
        if (loader != null) {
            presenter.forwardSubmitState(true);

            registerButton.setEnabled(false);
            getLoaderManager().initLoader(5312, null, signUpLoaderCallbacks);
        } else {
            presenter.forwardSubmitState(false);
        }

        // Reopens the abort dialog when onSaveInstanceState recorded it as showing; a new dialog
        // object is built rather than restored.
        if (savedInstanceState != null && savedInstanceState.getBoolean("showingAbortDialog")) {
            showAbortDialog();
        }
    }

    private void bindViews()
    {
        titleText = (TextView) findViewById(R.id.txtTitleLabel);
        signUpView = (SignUpView) findViewById(R.id.viewSignUp);
        registerButton = (Button) findViewById(R.id.btnRegister);
        overlay = findViewById(R.id.overlay);
        progressView = findViewById(R.id.progress);

        // Custom Fonts
        FontLoader.applyFont(titleText, FontFace.BUBBLE, Typeface.NORMAL);
        FontLoader.applyFont(registerButton, FontFace.POPPED, Typeface.NORMAL);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The dialog's window goes with this screen; onSaveInstanceState has already recorded it.
        dismissAbortDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Recorded as false when the dialog was never created or has already been dismissed.
        outState.putBoolean("showingAbortDialog", abortDialog != null && abortDialog.isShowing());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            // In confirm mode home opens the abort dialog instead of leaving; in register mode it
            // starts DispatchActivity without finishing this activity.
            if (confirmMode) {
                showAbortDialog();
            } else {
                startActivity(DispatchActivity.createIntent(this));
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRegister()
    {
        // The guard throws on a mode mismatch; onClick routes by confirmMode, so a click never
        // reaches the wrong method.
        if (confirmMode) {
            throw new RuntimeException("onRegister() called when on confirm mode");
        }
        // validateInput(null) gates the whole submit; when it returns false nothing is saved and
        // no loader starts.
        if (presenter.validateInput(null)) {
            // Register mode always builds a fresh CurrentUser. It sets the new-user flag to false
            // and stores the default locale before the form data is saved into it.
            user = new CurrentUser();
            user.setNewUser(false);
            user.setLocale(Locale.getDefault());

            // Save it to the ParseObject
            presenter.saveUser(user);

            presenter.forwardSubmitState(true);

            registerButton.setEnabled(false);
            // The submit order is save, mark submitting, disable the button, then restart the
            // loader. restartLoader discards any previous 5312 loader, and in this class only the
            // error handlers re-enable the button.
            getLoaderManager().restartLoader(5312, null,
                    signUpLoaderCallbacks);
        }
    }

    @Override
    public void onConfirmData()
    {
        if (!confirmMode) {
            throw new RuntimeException("onConfirmData() called when on register mode");
        }
        if (presenter.validateInput(null)) {
            // Confirm mode edits the signed-in user in place instead of creating one; otherwise it
            // follows the same steps as onRegister.
            user = CurrentUser.get();
            user.setNewUser(false);
            user.setLocale(Locale.getDefault());

            // Save it to the ParseObject
            presenter.saveUser(user);

            presenter.forwardSubmitState(true);

            registerButton.setEnabled(false);
            getLoaderManager().restartLoader(5312, null,
                    signUpLoaderCallbacks);
        }
    }

    @Override
    public void onSubmitStateChanged(boolean submitting)
    {
        // Passing true shows the overlay and spinner together; passing false hides both.
        overlay.setVisibility(submitting ? View.VISIBLE : View.GONE);
        progressView.setVisibility(submitting ? View.VISIBLE : View.GONE);
    }

    // ===================================================================================== //
    // ===================================== Sign Up =========================================== //
    // ===================================================================================== //

    final void exitToDispatch()
    {
        // Both exit methods start DispatchActivity and then finish, so Back does not return to the
        // form.
        startActivity(DispatchActivity.createIntent(this));
        finish();
    }

    // ======================================== Confirm ======================================== //

    final void exitAfterConfirm()
    {
        startActivity(DispatchActivity.createIntent(this));
        finish();
    }

    // ======================================== Error ========================================== //

    void handleSignUpError(SignUpResult result)
    {
        // Each error first leaves the submitting state and re-enables the button, so the form can
        // be sent again.
        presenter.forwardSubmitState(false);

        registerButton.setEnabled(true);

        ParseException exception = result.error;
        switch (exception.getCode()) {
            // An invalid-email code shows a toast and also marks the email field through
            // signUpView.
            case ParseException.INVALID_EMAIL_ADDRESS:
                CustomToast.make(this, R.string.toastErrorSignUpEmailInvalid, Toast.LENGTH_LONG).show();
                signUpView.showEmailInvalidError();
                break;
            // USERNAME_TAKEN and EMAIL_TAKEN share this branch, and both are reported as a taken
            // email.
            case ParseException.USERNAME_TAKEN:
            case ParseException.EMAIL_TAKEN:
                CustomToast.make(this, R.string.toastErrorSignUpEmailTaken, Toast.LENGTH_LONG).show();
                signUpView.showEmailTakenError();
                break;
            // Only codes not listed above are logged, at error level with the exception attached.
            default:
                CustomToast.make(this, R.string.toastErrorCouldntSignYouUp, Toast.LENGTH_LONG).show();
                Log.e("SAPPUser", String.format("Sign Up failed with error %d: %s",
                        exception.getCode(), exception.getMessage()), exception);
                break;
        }
    }

    void handleConfirmError(SignUpResult result)
    {
        presenter.forwardSubmitState(false);

        registerButton.setEnabled(true);

        ParseException exception = result.error;
        // The switch has only a default branch, so every error code gets the same toast and log
        // entry.
        switch (exception.getCode()) {
            default:
                CustomToast.make(this, R.string.toastErrorCouldntSaveInfo, Toast.LENGTH_LONG).show();
                Log.e("SAPPUser", String.format("Confirm data failed with error %d: %s",
                        exception.getCode(), exception.getMessage()), exception);
                break;
        }
    }

    // ===================================================================================== //
    // ===================================== Binding =========================================== //
    // ===================================================================================== //

    @Override
    public void onClick(View v)
    {
        if (v == registerButton) {
            if (confirmMode) {
                onConfirmData();
            } else {
                onRegister();
            }
        }
    }

    // ===================================================================================== //
    // ===================================== Abort Dialog ====================================== //
    // ===================================================================================== //

    private void showAbortDialog()
    {
        // Each call builds a new dialog and overwrites the field; Resume and Logout are handled by
        // listener objects that are given this activity.
        abortDialog = new AlertDialogPro.Builder(this)
                .setTitle(getString(R.string.dialogAbortSignUpTitle))
                .setMessage(getString(R.string.dialogAbortSignUpMessage))
                .setPositiveButton(R.string.resume, new AbortSignUpResumeListener(this))
                .setNegativeButton(R.string.logout, new AbortSignUpLogoutListener(this))
                .create();
        abortDialog.show();
    }

    final void dismissAbortDialog()
    {
        // Null-safe and clears the field, so it can run from onDestroy whether or not a dialog was
        // ever shown.
        if (abortDialog != null) {
            abortDialog.dismiss();
            abortDialog = null;
        }
    }
}
