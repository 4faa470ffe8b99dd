package com.tallevio.message;

import android.view.View;

/**
 * Hides the error view and clears the loading state before handing messageId back to
 * messageLoader.
 */
class ReloadMessageClickListener implements View.OnClickListener {
    final MessageDetailActivity activity;

    ReloadMessageClickListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.hideErrorView();
        activity.setLoadingState(false);
        activity.messageLoader.loadMessage(activity.messageId, true);
    }
}
