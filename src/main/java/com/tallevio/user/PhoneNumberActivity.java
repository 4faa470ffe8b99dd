/*
 * Walks the user through entering a phone number and then a texted code, using two boxes in one
 * layout. showValidationUi toggles them and sets the validationShowing flag, which is saved across
 * recreation. The done item submits whichever box is showing: a parsed number goes to loader 7126
 * and a code to loader 7128, while 7127 requests a text and is rerun by the resend button. Each
 * loader reports to its own callbacks object, built with this activity; on verification,
 * onPhoneNumberVerified either refreshes the profile and returns 152 when editing, or starts
 * DispatchActivity.
 */
package com.tallevio.user;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.tallevio.BaseActivity;
import com.tallevio.DispatchActivity;
import com.tallevio.PhoneUtils;
import com.tallevio.android.R;

/**
 * Phone number verification in two steps: the number is saved on the user (loader 7126) and a
 * code is texted to it (loader 7127); the typed code is then checked (loader 7128). Started for
 * editing from the profile, it returns result 152 once a new number is saved.
 */
public class PhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    // ===================================== Statics =========================================== //

    /**
     * @param noPhoneNumber true when the user has no number yet; otherwise the stored number is
     *                      waiting for its code
     */
    public static Intent createIntent(Context context, boolean noPhoneNumber) {
        // onCreate reads this extra with a default of true, so an intent without it opens the
        // number box.
        Intent intent = new Intent(context, PhoneNumberActivity.class);
        intent.putExtra("noPhoneNumber", noPhoneNumber);
        return intent;
    }

    public static Intent createEditIntent(Context context) {
        Intent intent = new Intent(context, PhoneNumberActivity.class);
        // With editing set, onCreate always starts in the number box and ignores noPhoneNumber.
        intent.putExtra("editing", true);
        return intent;
    }

    // ================================== UI Properties ======================================== //

    EditText phoneNumberInput;
    EditText codeInput;
    private View phoneInputBox;
    private View validationBox;
    private View overlay;
    private View progressView;

    // =================================== State Properties ==================================== //

    SharedPreferences prefs;
    /**
     * Holds the number parsed by submitPhoneNumber; loader 7126 is started with null arguments, so
     * the number is not passed through its bundle.
     */
    Phonenumber.PhoneNumber submittedPhoneNumber;
    boolean isEditing;
    /**
     * Saved in onSaveInstanceState and read back in onCreate, so the visible box survives a
     * configuration change.
     */
    private boolean validationShowing;

    private final LoaderManager.LoaderCallbacks<VerificationResult> saveCallbacks =
            new SavePhoneNumberCallbacks(this);
    private final LoaderManager.LoaderCallbacks<VerificationResult> smsCallbacks =
            new RequestSmsCallbacks(this);
    private final LoaderManager.LoaderCallbacks<VerificationResult> verifyCallbacks =
            new VerifyCodeCallbacks(this);

    // ===================================== Life Cycle ======================================== //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_number);
        setupBackNavigation();

        phoneNumberInput = (EditText) findViewById(R.id.inputPhoneNumber);
        codeInput = (EditText) findViewById(R.id.inputVerificationCode);
        phoneInputBox = findViewById(R.id.boxPhoneInput);
        validationBox = findViewById(R.id.boxValidation);
        overlay = findViewById(R.id.overlay);
        progressView = findViewById(R.id.progress);
        findViewById(R.id.btnResendCode).setOnClickListener(this);

        // Private preferences; onCreate only checks whether lastVerificationCodeRequestTimestamp
        // exists in them.
        prefs = getSharedPreferences("phoneVerification", MODE_PRIVATE);
        isEditing = getIntent().getBooleanExtra("editing", false);

        if (savedInstanceState == null) {
            CurrentUser currentUser = CurrentUser.get();
            Phonenumber.PhoneNumber phoneNumber = currentUser != null ? currentUser.getPhoneNumber() : null;
            if (phoneNumber != null) {
                phoneNumberInput.setText(PhoneNumberUtil.getInstance().format(phoneNumber,
                        PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
            }
            // A stored number that is not verified yet goes straight to the code, which is texted
            // unless one was requested already.
            showValidationUi(!isEditing && !getIntent().getBooleanExtra("noPhoneNumber", true));
            // Depends on showValidationUi having set validationShowing on the line above.
            if (validationShowing && !prefs.contains("lastVerificationCodeRequestTimestamp")) {
                sendVerificationCode();
            }
        } else {
            showValidationUi(savedInstanceState.getBoolean("validationShowing"));
        }

        // Running steps are reattached after a configuration change.
        LoaderManager loaderManager = getLoaderManager();
        // Each loader is reattached only if it already exists, since initLoader would otherwise
        // start a new one. Null arguments are fine because an existing loader keeps the ones it
        // was started with.
        if (loaderManager.getLoader(7126) != null) {
            loaderManager.initLoader(7126, null, saveCallbacks);
        }
        if (loaderManager.getLoader(7127) != null) {
            loaderManager.initLoader(7127, null, smsCallbacks);
        }
        if (loaderManager.getLoader(7128) != null) {
            loaderManager.initLoader(7128, null, verifyCallbacks);
        }
        // 7127 is left out of this test, so a pending text request by itself does not bring the
        // overlay back on recreation.
        setProgressVisible(loaderManager.getLoader(7126) != null || loaderManager.getLoader(7128) != null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("validationShowing", validationShowing);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_phone_number, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Routed through onBackPressed, so the home item also returns from the code box to the
            // number box.
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_done) {
            if (validationShowing) {
                verifyCode();
            } else {
                submitPhoneNumber();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (validationShowing) {
            backToPhoneInput();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnResendCode) {
            sendVerificationCode();
        }
    }

    // ===================================== Steps ============================================= //

    private void submitPhoneNumber() {
        String number = phoneNumberInput.getText().toString().trim();
        try {
            // The device's country is the default region, so a number without a leading plus is
            // read as a national number of that country; one with a plus keeps its own country
            // code.
            submittedPhoneNumber = PhoneNumberUtil.getInstance().parse(number,
                    PhoneUtils.getDeviceCountryCode(this));
        } catch (NumberParseException e) {
            phoneNumberInput.setError(getString(R.string.inputErrorInvalidPhoneNumber));
            return;
        }
        setProgressVisible(true);
        // restartLoader replaces any earlier run, so a second tap saves the newly parsed number.
        getLoaderManager().restartLoader(7126, null, saveCallbacks);
    }

    final void sendVerificationCode() {
        // Shows no progress; called from onCreate and from the resend button.
        getLoaderManager().restartLoader(7127, null, smsCallbacks);
    }

    private void verifyCode() {
        String code = codeInput.getText().toString().trim();
        // Trimmed first, so a code made only of spaces counts as missing.
        if (TextUtils.isEmpty(code)) {
            codeInput.setError(getString(R.string.inputErrorVerificationCodeIsMissing));
            return;
        }
        Bundle args = new Bundle();
        args.putString("code", code);
        setProgressVisible(true);
        getLoaderManager().restartLoader(7128, args, verifyCallbacks);
    }

    final void onPhoneNumberVerified() {
        if (isEditing) {
            ProfileRefresher.refresh(getApplicationContext());
            setResult(152);
        } else {
            startActivity(DispatchActivity.createIntent(this));
        }
        finish();
    }

    // ===================================== UI ================================================ //

    final void showValidationUi(boolean show) {
        validationShowing = show;
        phoneInputBox.setVisibility(show ? View.GONE : View.VISIBLE);
        validationBox.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    final void backToPhoneInput() {
        // Hides the overlay even if a loader under 7126 or 7128 is still running.
        setProgressVisible(false);
        showValidationUi(false);
    }

    final void setProgressVisible(boolean visible) {
        overlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
