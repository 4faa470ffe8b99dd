package com.tallevio.mission;

import android.content.Context;
import android.support.v4.app.ci;

import com.tallevio.message.Message;

public class MissionMessageFetcher {

    /**
     * Fetches the message with the given ID and rejects its mission.
     *
     * @param context   Context used to perform the request.
     * @param messageId ID of the message to fetch.
     * @return An asynchronous {@link a.m} resolving to the fetched message, or
     * failed if the message couldn't be loaded or the mission couldn't be rejected.
     */
    public static a.m<Message> fetchMessage(Context context, String messageId) {
        // Passes true so the continuation ends the mission state once the rejection finishes.
        return fetchMessageInternal(context, messageId, true);
    }

    /**
     * startOnFailure is passed to MissionRejectContinuation, which then ends the mission state
     * after the rejection whether it succeeds or fails. Only the ID is set on the new Message
     * before it is fetched, and the continuation keeps only the application context.
     */
    private static a.m<Message> fetchMessageInternal(Context context, String messageId, boolean startOnFailure) {
        Context appContext = context.getApplicationContext();
        ci.a(context).a(27397);
        Message message = new Message();
        message.setObjectId(messageId);
        return message.fetchInBackground().a(new MissionRejectContinuation(startOnFailure, appContext));
    }

    /**
     * Ends the current mission state, then fetches the message with the given ID and rejects its mission.
     *
     * @param context   Context used to perform the request.
     * @param messageId ID of the message to fetch.
     * @return An asynchronous {@link a.m} resolving to the fetched message, or
     * failed if the message couldn't be loaded or the mission couldn't be rejected.
     */
    public static a.m<Message> fetchMessageFresh(Context context, String messageId) {
        Context appContext = context.getApplicationContext();
        MissionState missionState = MissionState.from(appContext);
        // The state is ended here, before the fetch, so the continuation receives false and does
        // not end it a second time.
        missionState.endMission();
        return fetchMessageInternal(context, messageId, false);
    }
}
