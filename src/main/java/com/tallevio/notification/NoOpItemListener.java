/*
 * Implements NotificationItemListener with a click handler that ignores every call.
 */
package com.tallevio.notification;

final class NoOpItemListener implements NotificationItemListener {
    @Override
    public void onActionClicked(int position, ParseNotification item) {
    }
}
