package com.tallevio.notification;

import com.parse.ParseException;

/**
 * Receives results through SingleNotificationLoaderCallbacks; neither method runs when the error marks
 * an invalid session.
 */
public interface NotificationListener {
    /**
     * Callback invoked when the notification has been loaded.
     *
     * @param notification The notification data
     * @param fromNetwork If true, the data was loaded from the network
     */
    void onLoaded(ParseNotification notification, boolean fromNetwork);

    /**
     * Callback invoked when there is an error fetching the data.
     *
     * @param error Parse error
     */
    void onError(ParseException error);
}
