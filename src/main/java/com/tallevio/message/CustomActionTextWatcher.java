package com.tallevio.message;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the done item once the custom action has text, and disables it when it is empty again.
 */
class CustomActionTextWatcher implements TextWatcher {
    final WriteCustomActionActivity activity;

    CustomActionTextWatcher(WriteCustomActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.updateDoneState(false);
    }
}
