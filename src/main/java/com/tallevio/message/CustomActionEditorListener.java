package com.tallevio.message;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key returns the custom action, like the done item. Empty input is ignored.
 */
class CustomActionEditorListener implements TextView.OnEditorActionListener {
    final WriteCustomActionActivity activity;

    CustomActionEditorListener(WriteCustomActionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (activity.inputField.length() > 0) {
            activity.finishWithAction(activity.inputField.getText().toString());
        }
        return true;
    }
}
