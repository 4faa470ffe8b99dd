package com.tallevio;

import com.tallevio.user.UserChangeListener;

/**
 * onUserChanged() reloads the held activity's selfie icon and nothing else.
 */
class ActivityTask extends UserChangeListener {

    final SomebodyActivity activity;

    ActivityTask(SomebodyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onUserChanged() {
        activity.loadSelfieIcon();
    }

}
