package com.tallevio.message;

import android.view.View;

class DetailCloseClickListener implements View.OnClickListener {
    final MessageDetailActivity activity;

    DetailCloseClickListener(MessageDetailActivity activity) {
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
