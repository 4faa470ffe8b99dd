package com.tallevio.mission;

import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.tallevio.message.Message;

/**
 * When endMissionState is set, the mission state is ended on every outcome: fetch failure,
 * rejection failure and success. Errors are rethrown so the resulting task fails as well.
 */
final class MissionRejectContinuation implements bolts.Continuation<Message, Message> {

    final boolean endMissionState;
    final Context appContext;

    MissionRejectContinuation(boolean endMissionState, Context appContext) {
        this.endMissionState = endMissionState;
        this.appContext = appContext;
    }

    @Override
    public Message then(bolts.Task<Message> task) throws Exception {
        return rejectMission(task);
    }

    //region Mission rejection
    public Message rejectMission(bolts.Task<Message> task) throws Exception {
        // A non-null task.getError() is logged, ends the state when the flag is set, and is then
        // rethrown.
        if (task.getError() != null) {
            // Fetch failed: end the mission on error too
            Log.e("SAPPMission", "Failed to reject mission (couldn't fetch)", task.getError());
            if (endMissionState) {
                MissionState.from(appContext).endMission();
            }
            throw task.getError();
        }
        Message messageResult = task.getResult();

        try {
            // Only ParseException and RuntimeException are caught here and lead to ending the
            // state.
            task.getResult().rejectMission();

            // On success, clean state
            if (endMissionState) {
                MissionState.from(appContext).endMission();
            }
        } catch (ParseException | RuntimeException e) {
            // Rejection failed: end the mission on error too
            Log.e("SAPPMission", "Failed to reject mission for message " + messageResult.getObjectId(), e);
            if (endMissionState) {
                MissionState.from(appContext).endMission();
            }
            throw e;
        }

        return task.getResult();
    }
    //endregion
}
