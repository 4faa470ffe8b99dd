package com.tallevio.user;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Starts the login from the password input's keyboard action.
 */
class SignInEditorActionListener implements TextView.OnEditorActionListener {
    final SignInActivity activity;
    SignInEditorActionListener(SignInActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Login on the keyboard's Go action or on a hardware Enter key.
        boolean complete = (actionId == EditorInfo.IME_ACTION_GO);
        boolean enter = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        if(complete || enter) {
            // A hardware Enter reaches here on key down and again on key up; it logs in once.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                activity.attemptLogin();
            }
            return true;
        }
        return false;
    }
}
