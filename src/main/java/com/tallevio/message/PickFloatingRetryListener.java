package com.tallevio.message;

import android.view.View;

/**
 * Loads the floating messages again after an error.
 */
class PickFloatingRetryListener implements View.OnClickListener {
    final PickFloatingActivity activity;

    PickFloatingRetryListener(PickFloatingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onRefresh();
    }
}
