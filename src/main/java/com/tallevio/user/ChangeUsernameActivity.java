/*
 * Lets the user type a new sign-in address, writes it to both the username and the email of the
 * current ParseUser, and saves in the background with the overlay shown. The save reports to
 * onEmailSaved through a static callback holding the activity and the user. Success sets RESULT_OK
 * and closes the screen. Failure reverts both fields and shows a field error for a taken or
 * invalid address, or a toast for any other error.
 */
package com.tallevio.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.tallevio.BaseActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;

/**
 * Changes the email the user signs in with: the new address becomes both username and email.
 * Returns RESULT_OK once the server has saved it.
 */
public class ChangeUsernameActivity extends BaseActivity {

    EditText emailInput;
    private View overlay;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_username);
        setupBackNavigation();

        emailInput = (EditText) findViewById(R.id.inputNewEmail);
        overlay = findViewById(R.id.overlay);
        progressView = findViewById(R.id.progress);

        // Only on first creation, so after a configuration change the EditText's restored text is
        // not overwritten by the stored email.
        if (savedInstanceState == null) {
            emailInput.setText(ParseUser.getCurrentUser().getEmail());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_phone_number, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_done) {
            saveEmail();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveEmail() {
        // Trimmed first, so input made only of spaces counts as missing.
        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getText(R.string.inputErrorNewEmailIsMissing));
            return;
        }

        ParseUser user = ParseUser.getCurrentUser();
        // The fields are changed on the cached current user itself before the save, which is why a
        // failed save must revert them.
        user.setUsername(email);
        user.setEmail(email);
        setLoading(true);
        user.saveInBackground(new EmailSaveCallback(this, user));
    }

    final void setLoading(boolean loading) {
        overlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    final void onEmailSaved(ParseUser user, ParseException e) {
        // Runs for both outcomes, so the overlay is hidden before either finishing or showing an
        // error.
        setLoading(false);
        if (e == null) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        // The refused address is dropped so the user keeps the one the server has.
        user.revert("username");
        user.revert("email");
        switch (e.getCode()) {
            // Both taken codes get one message, since the address is stored in both fields and
            // either may clash.
            case ParseException.USERNAME_TAKEN:
            case ParseException.EMAIL_TAKEN:
                emailInput.setError(getText(R.string.inputErrorNewEmailTaken));
                break;
            case ParseException.INVALID_EMAIL_ADDRESS:
                emailInput.setError(getText(R.string.inputErrorNewEmailInvalid));
                break;
            default:
                Log.e("SAPPUser", "Couldn't change the email", e);
                CustomToast.make(getApplicationContext(), R.string.toastErrorChangingEmail,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * Static, so it reaches the activity only through its explicit field, and it carries the same
     * ParseUser whose fields onEmailSaved may revert.
     */
    private static final class EmailSaveCallback implements SaveCallback {
        final ChangeUsernameActivity activity;
        final ParseUser user;

        EmailSaveCallback(ChangeUsernameActivity activity, ParseUser user) {
            this.activity = activity;
            this.user = user;
        }

        @Override
        public void done(ParseException e) {
            activity.onEmailSaved(user, e);
        }
    }
}
