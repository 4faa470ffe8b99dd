package com.tallevio.mission;

import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.tallevio.message.Message;

/**
 * When startOnFailure is set, the mission state is ended on every outcome: fetch failure,
 * rejection failure and success. Errors are rethrown so the resulting task fails as well.
 */
final class MissionRejectContinuation implements a.l<Message, Message> {

    final boolean startOnFailure;
    final Context appContext;

    MissionRejectContinuation(boolean startOnFailure, Context appContext) {
        this.startOnFailure = startOnFailure;
        this.appContext = appContext;
    }

    @Override
    public Message then(a.m<Message> task) throws Exception {
        return rejectMission(task);
    }

    //region Mission rejection
    public Message rejectMission(a.m<Message> task) throws Exception {
        Message messageResult = task.e();
        // A non-null task.f() is logged, ends the state when the flag is set, and is then
        // rethrown.
        if (task.f() != null) {
            // Fetch failed: end the mission on error too
            Log.e("SAPPMission", String.format("Failed to reject mission (couldn't fetch) for message " + messageResult.getObjectId()), task.f());
            if (startOnFailure) {
                MissionState.from(appContext).endMission();
            }
            throw task.f();
        }

        try {
            // Only ParseException and RuntimeException are caught here and lead to ending the
            // state.
            task.e().rejectMission();

            // On success, clean state
            if (startOnFailure) {
                MissionState.from(appContext).endMission();
            }
        } catch (ParseException | RuntimeException e) {
            // Rejection failed: end the mission on error too
            Log.e("SAPPMission", String.format("Failed to reject mission for message " + messageResult.getObjectId()), e);
            if (startOnFailure) {
                MissionState.from(appContext).endMission();
            }
            throw e;
        }

        return task.e();
    }
    //endregion
}
