/*
 * Base loader that queries Parse on a background thread for the current user's notifications from
 * the last 14 days, filtered and ordered by values the subclass supplies. It caches the last
 * result. loadData does not throw exceptions: a missing user, a ParseException or any other
 * exception is recorded in the returned NotificationLoadResult, and loaded is set only after the
 * query succeeds. deliverResult and onStartLoading use the cache, so a restarted loader redelivers
 * at once and queries again only when nothing is cached or its content has been flagged as
 * changed.
 */
package com.tallevio.notification;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.tallevio.user.CurrentUser;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class NotificationLoader extends AsyncTaskLoader<NotificationLoadResult> {

  /**
   * Last result passed through setResult; it stays null until the first load is delivered.
   */
  private NotificationLoadResult result;

  public NotificationLoader(Context context) {
    super(context);
  }

  @Override
  public NotificationLoadResult loadInBackground() {
    return loadData();
  }

  protected abstract ParseQuery.CachePolicy getCachePolicy();

  public NotificationLoadResult loadData() {
    NotificationLoadResult result = new NotificationLoadResult();
    final CurrentUser user = CurrentUser.get();
    if (user == null) {
      // With no logged-in user, an OTHER_CAUSE error is returned without any query, and loaded
      // stays false.
      result.error = new ParseException(ParseException.OTHER_CAUSE,
          "User not available, not logged in?");
    } else {
      try {
        final ParseQuery<ParseNotification> query = ParseNotification.createUserQuery(user);
        query.setCachePolicy(this.getCachePolicy());
        query.whereContainedIn("status", this.getStatuses());
        query.whereContainedIn("type", this.getTypes());
        final Date recentCutoff = getRecentCutoff();
        query.whereGreaterThan("createdAt", recentCutoff);

        final String orderField = getOrderField();
        query.orderByDescending(orderField);
        // find blocks until the server answers, which is acceptable because loadInBackground runs
        // off the main thread.
        result.notifications = query.find();
        result.loaded = true;
      } catch (ParseException e) {
        Log.e("SAPPAppNotif", "Error getting notifications", e);
        result.error = e;
      } catch (Exception e) {
        Log.e("SAPPAppNotif", "Exception getting notifications", e);
        result.exception = e;
      }
    }
    return result;
  }

  protected abstract String getOrderField();
  protected abstract List<String> getStatuses();

  protected abstract List<String> getTypes();

  private Date getRecentCutoff() {
    final Calendar calendar = Calendar.getInstance();
    // Calendar.DATE subtracts calendar days in the default time zone, so a call at 10:00 on the
    // 20th gives a cutoff of 10:00 on the 6th.
    calendar.add(Calendar.DATE, -14);
    return calendar.getTime();
  }

  public void setResult(NotificationLoadResult data) {
    // Once the loader is reset, nothing is stored. A stopped loader still caches the result, and
    // onStartLoading delivers it later.
    if (!isReset()) {
      result = data;
      if (isStarted()) {
        super.deliverResult(data);
      }
    }
  }
  
  @Override
  public void deliverResult(NotificationLoadResult data) {
    setResult(data);
  }

  @Override
  protected void onStartLoading() {
    super.onStartLoading();
    // A cached result is redelivered at once, and a reload follows only if one is needed.
    if (result != null) {
      setResult(result);
    }
    // takeContentChanged is evaluated first, so its flag is cleared even when no result is cached
    // yet.
    if (takeContentChanged() || result == null) {
      forceLoad();
    }
  }
}
