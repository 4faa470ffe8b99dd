/*
 * Submits the sign-up form on the keyboard's Go action or on a hardware Enter key.
 */
package com.tallevio.user.views;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SignUpEditorActionListener implements TextView.OnEditorActionListener {
    final SignUpStandardView signUpView;
    SignUpEditorActionListener(SignUpStandardView signUpView) {
        this.signUpView = signUpView;
    }
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean complete = (actionId == EditorInfo.IME_ACTION_GO);
        boolean enter = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        if(complete || enter) {
            // A hardware Enter reaches here on key down and again on key up; it submits once.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                signUpView.presenter.submit();
            }
            // Returning true consumes the Go action and both Enter events, down and up, so default
            // editor handling does not also run. Any other action returns false and keeps its
            // default handling.
            return true;
        }
        return false;
    }
}
