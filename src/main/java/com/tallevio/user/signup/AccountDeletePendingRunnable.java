/*
 * Shows a long toast on the presenter's activity saying the account will be deleted. It is used
 * after immediate deletion failed and deleteEventually was queued.
 */
package com.tallevio.user.signup;

import android.widget.Toast;

import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;

class AccountDeletePendingRunnable implements Runnable {
    final AccountDeleteCallback callback;

    AccountDeletePendingRunnable(AccountDeleteCallback accountDeleteCallback) {
        callback = accountDeleteCallback;
    }

    @Override
    public void run() {
        CustomToast.make(callback.presenter.activity, R.string.toastNoticeYourAccountWillBeDeleted, Toast.LENGTH_LONG).show();
    }
}
