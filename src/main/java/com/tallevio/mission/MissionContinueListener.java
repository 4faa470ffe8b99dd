/*
 * Click listener that calls dismissDialog on the mission activity, whichever view was clicked.
 */
package com.tallevio.mission;

import android.view.View;

class MissionContinueListener implements View.OnClickListener {

    final MissionActivity activity;

    MissionContinueListener(MissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dismissDialog();
    }
}
