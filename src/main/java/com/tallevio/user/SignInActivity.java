/*
 * Signs a user in with email and password, or sends a password-reset request for the entered
 * email. Each request runs in a LoaderManager loader, 4318 for login and 4319 for reset, so it can
 * be picked up again after the activity is recreated. onCreate leaves at once for DispatchActivity
 * when someone is already signed in; otherwise it binds the form and reattaches to whichever
 * loader is still running. The login and forgot-password buttons lead to attemptLogin or
 * attemptResetPassword, which validate the input, cover the form with the overlay and restart the
 * loader. Outcomes are handled by onLoginSuccess, handleLoginError, onResetPasswordSuccess and
 * handleResetPasswordError, which either restore the form or leave for DispatchActivity.
 */
package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.tallevio.DispatchActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;
import com.tallevio.widget.ColorSpan;
import com.tallevio.widget.GestureListener;

public class SignInActivity
        extends UserAppActivity
        implements View.OnClickListener
{
    // ================================== UI Properties ======================================== //

    private GestureListener animatedWidget;
    private EditText emailInput;
    private EditText passwordInput;
    private Button loginButton;
    private Button forgotPasswordButton;
    private View overlay;
    private View progressView;

    // ================================== State Properties ===================================== //

    private final LoaderManager.LoaderCallbacks<LoginResult> loginLoaderCallbacks
            = new SignInLoaderCallbacks(this);

    /**
     * Both callback objects are created once per activity instance and passed to initLoader and
     * restartLoader, so a reattached loader delivers to this instance's callbacks.
     */
    private final LoaderManager.LoaderCallbacks<LoginResult> resetPasswordLoaderCallbacks
            = new ResetPasswordLoaderCallbacks(this);

    // ===================================================================================== //
    // ===================================== Life Cycle ======================================== //
    // ===================================================================================== //

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a signed-in user never sees the form.
        if (CurrentUser.get() != null) {
            // Already signed in
            startActivity(DispatchActivity.createIntent(this));
            finish();
        } else {
            setContentView(R.layout.activity_sign_in);

            bindViews();
            setupBackNavigation();

            // Listeners
            loginButton.setOnClickListener(this);
            forgotPasswordButton.setOnClickListener(this);

            // See if there is an ongoing login loader
            final Loader<?> loader = getLoaderManager().getLoader(4318);
            // getLoader only looks up an existing loader. A non-null result means a login was
            // still running when the activity was recreated, so the form is covered again and
            // initLoader reconnects the callbacks without starting a new request.
            if (loader != null) {
                setIdle(false);
                getLoaderManager().initLoader(4318, null, loginLoaderCallbacks);
            } else {
                // See if there is an ongoing reset password loader
                final Loader<?> resetPasswordLoader = getLoaderManager().getLoader(4319);
                // The reset loader is looked up only when no login loader exists, so at most one
                // of the two is reattached.
                if (resetPasswordLoader != null) {
                    setIdle(false);
                    getLoaderManager().initLoader(4319, null, resetPasswordLoaderCallbacks);
                }
            }
        }
    }

    private void bindViews()
    {
        TextView somebodyText = (TextView) findViewById(R.id.txtSomebody);
        animatedWidget = (GestureListener) findViewById(R.id.animatedWidget);
        emailInput = (EditText) findViewById(R.id.inputEmail);
        passwordInput = (EditText) findViewById(R.id.inputPassword);
        loginButton = (Button) findViewById(R.id.btnLogin);
        forgotPasswordButton = (Button) findViewById(R.id.btnForgotPassword);
        overlay = findViewById(R.id.overlay);
        progressView = findViewById(R.id.progress);

        // Submit from the password input's IME action
        passwordInput.setOnEditorActionListener(new SignInEditorActionListener(this));

        // Custom Fonts
        FontLoader.applyFont(somebodyText, FontFace.BUBBLE, Typeface.NORMAL);
        FontLoader.applyFont(loginButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(forgotPasswordButton, FontFace.POPPED, Typeface.NORMAL);

        // Set Span
        SpanUtils.setSpannedText(somebodyText, getString(R.string.somebody),
                new ColorSpan(Color.WHITE), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpanUtils.setSpannedText(forgotPasswordButton, getString(R.string.forgotPassword),
                new UnderlineSpan(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            // Home starts DispatchActivity but, unlike a successful login, does not finish this
            // activity.
            startActivity(DispatchActivity.createIntent(this));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, not only after creation, so the widget receives its start and end
        // calls each time the screen comes back to the foreground.
        animatedWidget.onGestureStart();
        animatedWidget.onGestureEnd();
    }

    // ===================================================================================== //
    // ===================================== Binding =========================================== //
    // ===================================================================================== //


    private void setIdle(boolean idle)
    {
        // Passing false covers the form with the overlay and shows progress; passing true hides
        // both. Each request start passes false, and each outcome handler here except
        // onLoginSuccess passes true.
        overlay.setVisibility(idle ? View.GONE : View.VISIBLE);
        progressView.setVisibility(idle ? View.GONE : View.VISIBLE);
    }

    final void attemptLogin()
    {
        // Store values at the time of the login attempt.
        String email = emailInput.getText().toString().trim();
        // Both values are trimmed, so a password made only of spaces counts as missing, and a
        // password with leading or trailing spaces is sent without them.
        String password = passwordInput.getText().toString().trim();

        // Both checks run without an early return, so an empty email and an empty password get
        // their field errors at the same time.
        boolean cancel = false;

        // Both fields are required.
        if (TextUtils.isEmpty(email)) {
            String errorMessage = getString(R.string.inputErrorEmailIsMissing);
            emailInput.setError(errorMessage);
            cancel = true;
        }
        if (TextUtils.isEmpty(password)) {
            String errorMessage = getString(R.string.inputErrorPasswordIsMissing);
            passwordInput.setError(errorMessage);
            cancel = true;
        }

        if (!cancel) {
            setIdle(false);

            Bundle args = new Bundle();
            // The email is sent under the "username" key. restartLoader discards any previous
            // loader with id 4318 and starts a new one with these arguments.
            args.putString("username", email);
            args.putString("password", password);
            getLoaderManager().restartLoader(4318, args, loginLoaderCallbacks);
        }
    }

    /**
     * Assumes CurrentUser.get() is non-null once login succeeds.
     */
    final void onLoginSuccess()
    {
        // Login was successful.
        CurrentUser currentUser = CurrentUser.get();
        // Only an unknown account type is changed; a user who already has a type keeps it.
        // saveEventually queues the save instead of waiting for it, so the screen leaves
        // immediately.
        if (AccountType.unknown == currentUser.getAccountType()) {
            currentUser.setAccountType(AccountType.native_);
            currentUser.getParseUser().saveEventually();
        }

        // finish here means Back from the dispatched screen does not return to the sign-in form.
        startActivity(DispatchActivity.createIntent(this));
        finish();
    }

    void handleLoginError(LoginResult result)
    {
        // The form is made usable again before the message appears, so the user can retry straight
        // away.
        setIdle(true);

        ParseException exception = result.error;
        switch (exception.getCode()) {
            // The OBJECT_NOT_FOUND code gets the wrong-credentials message. Every other code gets
            // the generic message and is logged at info level with its code and message.
            case ParseException.OBJECT_NOT_FOUND:
                CustomToast.make(this, R.string.toastErrorLoginFailedCredentials, Toast.LENGTH_LONG).show();
                break;
            default:
                CustomToast.make(this, R.string.toastErrorLoginFailedGeneric, Toast.LENGTH_LONG).show();
                Log.i("SAPPUser", String.format("Login failed with error %d: %s",
                        exception.getCode(), exception.getMessage()));
                break;
        }
    }

    private void attemptResetPassword()
    {
        String email = emailInput.getText().toString().trim();
        // Unlike login, a missing email here shows both the field error and a toast with the same
        // text.
        if (TextUtils.isEmpty(email)) {
            String errorMessage = getString(R.string.inputErrorEmailIsMissing);
            emailInput.setError(errorMessage);
            CustomToast.make(this, errorMessage, Toast.LENGTH_LONG).show();
        } else {
            setIdle(false);

            Bundle args = new Bundle();
            // Only the email is passed, under the same "username" key the login uses, and
            // restartLoader replaces any earlier reset loader.
            args.putString("username", email);
            getLoaderManager().restartLoader(4319, args,
                    resetPasswordLoaderCallbacks);
        }
    }

    final void onResetPasswordSuccess()
    {
        // The activity stays open after a successful reset, and the form becomes usable again.
        setIdle(true);

        CustomToast.make(getApplicationContext(), R.string.toastNoticeResetPasswordSuccess,
                Toast.LENGTH_LONG).show();
    }

    void handleResetPasswordError(LoginResult result)
    {
        setIdle(true);
        ParseException parseError = result.error;
        // Logged at error level with the exception attached, whereas login failures other than
        // OBJECT_NOT_FOUND are logged at info level without it.
        Log.e("SAPPUser", String.format("Error (%d) resetting password: %s",
                        parseError.getCode(), parseError.getMessage()), parseError);
        CustomToast.make(getApplicationContext(), R.string.toastErrorFailedResetPassword, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View v)
    {
        // Buttons are matched by identity against the bound fields; clicks from any other view do
        // nothing.
        if (v == loginButton) {
            attemptLogin();
        } else if (v == forgotPasswordButton) {
            attemptResetPassword();
        }
    }
}
