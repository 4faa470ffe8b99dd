/*
 * Retry button for MessageDetailActivity's notification load: it clears the error and the loading
 * state, then loads the activity's stored notificationId again.
 */
package com.tallevio.message;

import android.view.View;

class ReloadNotificationClickListener implements View.OnClickListener {
    final MessageDetailActivity activity;

    ReloadNotificationClickListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Same sequence as ReloadMessageClickListener, but for notificationId and notificationLoader.
     */
    @Override
    public void onClick(View view) {
        activity.hideErrorView();
        activity.setLoadingState(false);
        activity.notificationLoader.load(activity.notificationId,true);
    }
}
