package com.tallevio.mission;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import com.tallevio.message.Message;

public class MissionMessageFetcher {

    /**
     * Fetches the message with the given ID and rejects its mission.
     *
     * @param context   Context used to perform the request.
     * @param messageId ID of the message to fetch.
     * @return An asynchronous {@link bolts.Task} resolving to the fetched message, or
     * failed if the message couldn't be loaded or the mission couldn't be rejected.
     */
    public static bolts.Task<Message> fetchMessage(Context context, String messageId) {
        // Passes true so the continuation ends the mission state once the rejection finishes.
        return fetchMessageInternal(context, messageId, true);
    }

    /**
     * endMissionState is passed to MissionRejectContinuation, which then ends the mission state
     * after the rejection whether it succeeds or fails. Only the ID is set on the new Message
     * before it is fetched, and the continuation keeps only the application context.
     */
    private static bolts.Task<Message> fetchMessageInternal(Context context, String messageId, boolean endMissionState) {
        Context appContext = context.getApplicationContext();
        NotificationManagerCompat.from(context).cancel(27397);
        Message message = new Message();
        message.setObjectId(messageId);
        return message.<Message>fetchInBackground().continueWith(new MissionRejectContinuation(endMissionState, appContext));
    }

    /**
     * Ends the current mission state, then fetches the message with the given ID and rejects its mission.
     *
     * @param context   Context used to perform the request.
     * @param messageId ID of the message to fetch.
     * @return An asynchronous {@link bolts.Task} resolving to the fetched message, or
     * failed if the message couldn't be loaded or the mission couldn't be rejected.
     */
    public static bolts.Task<Message> fetchMessageFresh(Context context, String messageId) {
        Context appContext = context.getApplicationContext();
        MissionState missionState = MissionState.from(appContext);
        // The state is ended here, before the fetch, so the continuation receives false and does
        // not end it a second time.
        missionState.endMission();
        return fetchMessageInternal(context, messageId, false);
    }
}
