/*
 * Timer task that asks the mission activity to request the recipient's location each time the
 * timer fires it.
 */
package com.tallevio.mission;

import java.util.TimerTask;

class MissionTimerTask extends TimerTask {

    final MissionActivity activity;

    MissionTimerTask(MissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.requestRecipientLocation();
    }
}
