package com.tallevio.message;

import android.view.View;

class ComposeActionClickListener implements View.OnClickListener {
    final ComposeMessageActivity activity;

    ComposeActionClickListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Tapping the compose action only dismisses the error box.
        activity.hideErrorBox();
    }
}
