/*
 * Click listener for MessageDetailActivity that clears the shown error and calls
 * startDeliveryAuthorization again; it keeps no state beyond the activity.
 */
package com.tallevio.message;

import android.view.View;

class RetryAcceptMissionClickListener implements View.OnClickListener {
    final MessageDetailActivity activity;

    RetryAcceptMissionClickListener(MessageDetailActivity activity) {
        this.activity = activity;
    }

    /**
     * Hides the error view first, then starts delivery authorization.
     */
    @Override
    public void onClick(View view) {
        activity.hideErrorView();
        activity.startDeliveryAuthorization();
    }
}
