/*
 * Welcome screen offering Facebook login, sign-in, sign-up and a how-it-works guide. The last
 * three only start other activities, while Facebook login runs here through the login flow
 * inherited from UserAppActivity. An overlay and progress view are shown while that login runs.
 * The overridden callbacks end it: a loaded account starts DispatchActivity, an error shows a
 * toast picked by Parse error code, and a cancel just clears it. Each of them then calls
 * resetLoginState.
 */
package com.tallevio.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.tallevio.DispatchActivity;
import com.tallevio.HowToActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;
import com.tallevio.widget.ColorSpan;
import com.tallevio.widget.GestureListener;

/**
 * A welcome screen with the login options.
 */
public class WelcomeActivity extends UserAppActivity implements View.OnClickListener {

    private Button signInButton;
    private Button signUpButton;
    private Button facebookButton;
    private Button howItWorksButton;

    private View overlay;
    private View progressView;

    private GestureListener animatedWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // bindViews must run after setContentView, since it looks its views up in that layout, and
        // the listeners below need the buttons it assigns.
        bindViews();
        facebookButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        howItWorksButton.setOnClickListener(this);
        // Shows the overlay if a login is already in progress when the screen is created, so the
        // screen does not start out looking idle during a login.
        setLoadingState(isLoginInProgress());
    }

    /**
     * Looks up the views, applies the app fonts, colours the somebody text white and underlines
     * the how-it-works label.
     */
    private void bindViews() {
        final TextView somebodyText = (TextView) findViewById(R.id.txtSomebody);

        animatedWidget = (GestureListener) findViewById(R.id.animatedWidget);

        facebookButton = (Button) findViewById(R.id.btnSignInFacebook);
        signInButton = (Button) findViewById(R.id.btnSignIn);
        signUpButton = (Button) findViewById(R.id.btnSignUp);
        howItWorksButton = (Button) findViewById(R.id.btnHowItWorks);
        overlay = findViewById(R.id.overlay);
        progressView = findViewById(R.id.progress);

        FontLoader.applyFont(somebodyText, FontFace.BUBBLE, Typeface.NORMAL);
        FontLoader.applyFont(facebookButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(signInButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(signUpButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(howItWorksButton, FontFace.POPPED, Typeface.NORMAL);

        SpanUtils.setSpannedText(somebodyText, getString(R.string.somebody),
                new ColorSpan(Color.WHITE), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpanUtils.setSpannedText(howItWorksButton,
                getString(R.string.howItWorks), new UnderlineSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The widget gets a start gesture and an end gesture back to back on every resume, not
        // only the first.
        animatedWidget.onGestureStart();
        animatedWidget.onGestureEnd();
    }

    private void loginWithFacebook() {
        // The loading state set here is cleared again in notifyAccountLoaded, notifyError and
        // onFacebookLinkCancelled.
        setLoadingState(true);
        startFacebookLogin();
    }

    private void openSignUp() {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    private void openSignIn() {
        startActivity(new Intent(this, SignInActivity.class));
    }

    private void openHowItWorks() {
        startActivity(HowToActivity.createIntent(this));
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields bindViews set; a click from any other
        // view is ignored.
        if (v == facebookButton) {
            loginWithFacebook();
        } else if (v == signInButton) {
            openSignIn();
        } else if (v == signUpButton) {
            openSignUp();
        } else if (v == howItWorksButton) {
            openHowItWorks();
        }

    }

    /**
     * The overlay and the progress view are always shown or hidden together.
     */
    private void setLoadingState(boolean loading) {
        overlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFacebookLoginStarted(boolean silently) {
        // The loading state follows isLoginInProgress rather than the silently flag.
        super.onFacebookLoginStarted(silently);
        setLoadingState(isLoginInProgress());
    }

    @Override
    public void notifyAccountLoaded(CurrentUser currentUser, boolean silently, boolean refreshing) {
        // Super runs first. DispatchActivity is then started in both the refreshing and the normal
        // case, the overlay is hidden and the login state reset; this activity is not finished
        // here.
        super.notifyAccountLoaded(currentUser, silently, refreshing);
        if (refreshing) {
            startActivity(DispatchActivity.createIntent(getApplicationContext()));
        } else {
            startActivity(DispatchActivity.createIntent(getApplicationContext()));
        }
        setLoadingState(false);
        resetLoginState();
    }

    @Override
    public void notifyError(Exception exception, boolean silently) {
        super.notifyError(exception, silently);
        // The Parse code picks the message: an already linked account or a taken email both get
        // the already-registered text, and any other code gets the generic text. Non-Parse and
        // null exceptions are logged and also get the generic text.
        if (exception instanceof ParseException) {
            final ParseException parseException = (ParseException) exception;
            switch (parseException.getCode()) {
                case ParseException.ACCOUNT_ALREADY_LINKED:
                case ParseException.EMAIL_TAKEN: // facebook id in use
                    CustomToast.make(getApplicationContext(),
                            R.string.toastErrorFacebookAlreadyRegistered, Toast.LENGTH_LONG).show();
                    break;
                default:
                    CustomToast.make(getApplicationContext(),
                            R.string.toastErrorLoggingInToFacebookGeneric, Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (exception != null) {
            Log.e("SAPPUser", "Error logging in to facebook", exception);
            CustomToast.make(getApplicationContext(),
                    R.string.toastErrorLoggingInToFacebookGeneric, Toast.LENGTH_LONG).show();
        } else {
            Log.e("SAPPUser", "Unknown Error logging in to facebook");
            CustomToast.make(getApplicationContext(),
                    R.string.toastErrorLoggingInToFacebookGeneric, Toast.LENGTH_LONG).show();
        }
        // Whatever the error, the screen leaves the loading state and resets the login state.
        setLoadingState(false);
        resetLoginState();
    }

    @Override
    public void onFacebookLinkCancelled(boolean silently) {
        // silently goes only to super; this screen always leaves the loading state and resets
        // login.
        super.onFacebookLinkCancelled(silently);
        setLoadingState(false);
        resetLoginState();
    }

}
