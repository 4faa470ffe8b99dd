/*
 * Receives clicks on a notification item's action, with the row's position.
 */
package com.tallevio.notification;

public interface NotificationItemListener {

  public void onActionClicked(int position, ParseNotification notification);

}
