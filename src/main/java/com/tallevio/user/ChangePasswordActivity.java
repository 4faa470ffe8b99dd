/*
 * Collects the old password and a new one typed twice, checks them on the device, and hands the
 * pair to a loader under ID 71324. While that loader runs, setLoading shows an overlay and a
 * progress view. onCreate asks the loader manager whether the ID exists, so a change started
 * before a configuration change is picked up again with its overlay.
 */
package com.tallevio.user;

import android.app.LoaderManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.tallevio.BaseActivity;
import com.tallevio.android.R;

/**
 * Asks for the old password and the new one twice, then changes it through loader 71324.
 */
public class ChangePasswordActivity extends BaseActivity {

    EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmationInput;
    private View overlay;
    private View progressView;

    /**
     * Created once per activity instance and passed to both initLoader and restartLoader, so a
     * reattached loader reports to the current activity's callbacks.
     */
    private final LoaderManager.LoaderCallbacks<PasswordChangeResult> loaderCallbacks =
            new ChangePasswordLoaderCallbacks(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);
        setupBackNavigation();

        oldPasswordInput = (EditText) findViewById(R.id.inputOldPassword);
        newPasswordInput = (EditText) findViewById(R.id.inputNewPassword);
        confirmationInput = (EditText) findViewById(R.id.inputNewPasswordConfirmation);
        overlay = findViewById(R.id.overlay);
        progressView = findViewById(R.id.progress);

        // A change still running after a configuration change is reattached.
        boolean changing = getLoaderManager().getLoader(71324) != null;
        if (changing) {
            // Null arguments are enough here: initLoader reuses the existing loader with the
            // arguments it was started with, so the passwords need not be kept across the
            // configuration change.
            getLoaderManager().initLoader(71324, null, loaderCallbacks);
        }
        setLoading(changing);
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
            changePassword();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void changePassword() {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmation = confirmationInput.getText().toString();

        // The checks run in order and stop at the first failure, so only one field shows an error
        // at a time; e.g. an empty old password with mismatched new ones reports only the missing
        // old password.
        if (TextUtils.isEmpty(oldPassword)) {
            oldPasswordInput.setError(getText(R.string.inputErrorOldPasswordIsMissing));
        } else if (TextUtils.isEmpty(newPassword)) {
            newPasswordInput.setError(getText(R.string.inputErrorNewPasswordIsMissing));
        } else if (!newPassword.equals(confirmation)) {
            confirmationInput.setError(getText(R.string.inputErrorNewPasswordsDoNotMatch));
        } else {
            Bundle args = new Bundle();
            args.putString("oldPassword", oldPassword);
            args.putString("newPassword", newPassword);
            setLoading(true);
            // restartLoader drops any earlier loader under the same ID, so each tap runs with the
            // newly typed arguments.
            getLoaderManager().restartLoader(71324, args, loaderCallbacks);
        }
    }

    final void setLoading(boolean loading) {
        overlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
