package com.tallevio.mission;

import com.tallevio.user.UserChangeListener;

/**
 * Reloads the homepage's selfie icon on every user change.
 */
class HomepageUserChangeListener extends UserChangeListener {

    final MissionHomepageActivity activity;

    HomepageUserChangeListener(MissionHomepageActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onUserChanged() {
        activity.loadSelfieIcon();
    }
}
