/*
 * Outcome of one notification load. On success it holds the list and loaded is true; otherwise one
 * error field is set.
 */
package com.tallevio.notification;

import com.parse.ParseException;

import java.util.List;

public class NotificationLoadResult {

  public List<ParseNotification> notifications;

  public ParseException error;

  public Exception exception;

  public boolean loaded;
}
