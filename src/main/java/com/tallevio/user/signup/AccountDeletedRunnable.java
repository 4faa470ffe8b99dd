/*
 * Shows a long toast on the presenter's activity saying the account has been deleted;
 * AccountDeleteCallback runs it on the UI thread after a successful delete.
 */
package com.tallevio.user.signup;

import android.widget.Toast;

import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;

class AccountDeletedRunnable implements Runnable {
    final AccountDeleteCallback callback;

    AccountDeletedRunnable(AccountDeleteCallback accountDeleteCallback) {
        callback = accountDeleteCallback;
    }

    @Override
    public void run() {
        CustomToast.make(callback.presenter.activity, R.string.toastNoticeYourAccountHasBeenDeleted, Toast.LENGTH_LONG).show();
    }
}
