package com.tallevio.message;

import android.view.View;

/**
 * Hides the error view and clears the loading state before handing messageId back to
 * missionLoader.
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
        activity.missionLoader.loadMessage(activity.messageId, true);
    }
}
