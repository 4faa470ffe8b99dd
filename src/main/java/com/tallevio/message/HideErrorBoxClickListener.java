package com.tallevio.message;

import android.view.View;

class HideErrorBoxClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    HideErrorBoxClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The error box's OK button only dismisses the box.
        activity.hideErrorBox();
    }
}
