package com.tallevio.message;

import android.view.View;

class DetailRowTwoClickListener implements View.OnClickListener {
    final MessageDetailActivity activity;

    DetailRowTwoClickListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Same sequence as the first detail row, but for notificationId and notificationLoader.
     */
    @Override
    public void onClick(View view) {
        activity.hideErrorView();
        activity.setLoadingState(false);
        activity.notificationLoader.load(activity.notificationId,true);
    }
}
