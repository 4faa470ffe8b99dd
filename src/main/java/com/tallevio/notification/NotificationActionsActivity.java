/*
 * Shows the current user's recent notifications in a swipe-to-refresh list and opens each item's
 * action screen when it is clicked. Loading goes through the loader manager under id 7772. The
 * callbacks create a DefaultNotificationLoader and hand each result to showResult or
 * showLoadError, which switch between the progress, list, empty and error views. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, flags the loader's content as
 * changed whenever a notification is updated. Pull-to-refresh and the error view's retry button
 * both go through onRefresh, which restarts the loader.
 */
package com.tallevio.notification;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.parse.ParseException;
import com.tallevio.BaseActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.notification.types.BaseNotification;
import com.tallevio.widget.ErrorMessageView;
import com.tallevio.widget.GestureListener;

public class NotificationActionsActivity extends BaseActivity implements
    SwipeRefreshLayout.OnRefreshListener, NotificationItemListener {
  /**
   * Request codes passed to startActivityForResult in onActionClicked. onActivityResult acts only
   * on REQUEST_RFU_NOTIFICATION, so results for the other two codes are ignored here.
   */
  private static final int REQUEST_CANCEL_NOTIFICATION = 9007;
  private static final int REQUEST_EXPIRE_NOTIFICATION = 9009;
  private static final int REQUEST_RFU_NOTIFICATION =    9008;

  private SwipeRefreshLayout listSwipeRefresh;
  private RecyclerView notificationList;
  private SwipeRefreshLayout emptySwipeRefresh;
  private ErrorMessageView errorView;
  private View progress;
  private GestureListener animatedWidget;
  private TextView emptyText;
  private LinearLayoutManager layoutManager;
  /**
   * Created together with the field so that the same instance is registered in onCreate and
   * unregistered in onDestroy; a different instance could not be unregistered.
   */
  private BroadcastReceiver changeReceiver = new NotificationChangeReceiver(this);
  /**
   * Package-private so NotificationChangeReceiver can call notifyDataSetChanged on it directly.
   */
  NotificationAdapter adapter;

  private final LoaderManager.LoaderCallbacks<NotificationLoadResult> loaderCallbacks = new NotificationLoaderCallbacks(this);

  public static Intent createIntent(Context context) {
    return new Intent(context, NotificationActionsActivity.class);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notifications);
    setupBackNavigation();
    bindViews();
    adapter = new NotificationAdapter(this);
    adapter.setItemListener(this);
    adapter.setShowTimestamps(true);
    listSwipeRefresh.setOnRefreshListener(this);
    emptySwipeRefresh.setOnRefreshListener(this);
    layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    notificationList.setLayoutManager(layoutManager);
    notificationList.setHasFixedSize(true);
    notificationList.setAdapter(adapter);
    // Progress is shown before the first load, so the list and empty views stay hidden until a
    // result arrives.
    showLoading();
    final LoaderManager loaderManager = getLoaderManager();
    // initLoader reuses a loader that already exists under 7772 across configuration changes and
    // otherwise creates one through loaderCallbacks. The same id is used in onRefresh and in
    // NotificationChangeReceiver.
    loaderManager.initLoader(7772, null, loaderCallbacks);
    // A fresh start calls clearAll(true) on the notification group. On recreation, the retained
    // loader is instead flagged as changed, so onStartLoading queries again rather than only
    // redelivering its cached result.
    if (savedInstanceState == null) {
      NotificationGroup.getInstance(this).clearAll(true);
    } else {
      loaderManager.getLoader(7772).onContentChanged();
    }
    // Every ParseNotification.broadcastChanged call, such as the one after a successful
    // mark-as-read, reaches changeReceiver through this filter.
    LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, ParseNotification.changeFilter);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(changeReceiver);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only results from mar notifications opened with REQUEST_RFU_NOTIFICATION are handled here. A
    // result code of 6993 closes this list as well, and any other code leaves it open.
    if (requestCode != REQUEST_RFU_NOTIFICATION) {
      return;
    }
    switch (resultCode) {
      case 6993:
        finish();
        break;

      default:
        break;
    }
  }

  private void bindViews() {
    listSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.listNotificationSwipeRefresh);
    notificationList = (RecyclerView) findViewById(R.id.listNotification);
    emptySwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.boxEmptySwipeRefresh);
    progress = findViewById(R.id.progress);
    errorView = (ErrorMessageView) findViewById(R.id.errorView);
    animatedWidget = (GestureListener) findViewById(R.id.animatedWidget);
    emptyText = (TextView) findViewById(R.id.txtEmpty);
    FontLoader.applyFont(emptyText, FontFace.POPPED, Typeface.NORMAL);
  }

  /**
   * Loading state: only progress is shown. It is called before every load, so a stale list or error
   * disappears.
   */
  public void showLoading() {
    listSwipeRefresh.setVisibility(View.GONE);
    emptySwipeRefresh.setVisibility(View.GONE);
    errorView.setVisibility(View.GONE);
    progress.setVisibility(View.VISIBLE);
  }

  /**
   * Shows only listSwipeRefresh.
   */
  public void showList() {
    errorView.setVisibility(View.GONE);
    progress.setVisibility(View.GONE);
    listSwipeRefresh.setVisibility(View.VISIBLE);
    emptySwipeRefresh.setVisibility(View.GONE);
  }

  /**
   * Empty state: only emptySwipeRefresh is shown.
   */
  public void showEmpty() {
    errorView.setVisibility(View.GONE);
    progress.setVisibility(View.GONE);
    listSwipeRefresh.setVisibility(View.GONE);
    emptySwipeRefresh.setVisibility(View.VISIBLE);
    animatedWidget.onGestureStart();
    animatedWidget.onGestureEnd();
  }

  /**
   * Only the progress view is hidden here. The method relies on showLoading having hidden the list
   * and empty views before the load that failed, as onCreate and onRefresh both do. The message is
   * the generic list error whichever error is passed, and the button retries through
   * RetryClickListener.
   */
  public void showError(ParseException error) {
    progress.setVisibility(View.GONE);
    errorView.setVisibility(View.VISIBLE);
    errorView.onGestureStart();
    final CharSequence message = getText(R.string.errorNotificationListGeneric);
    errorView.setErrorMessage(message);
    errorView.setButtonText(getText(R.string.retry));
    errorView.setOnButtonClickListener(new RetryClickListener(this));
    errorView.onGestureEnd();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * A loaded list with zero notifications shows the empty view instead. In that case setItems is
   * not called, so the adapter keeps its previous items.
   */
  void showResult(NotificationLoadResult result) {
    if (result.notifications.size() > 0) {
      adapter.setItems(result.notifications);
      showList();
      return;
    }
    showEmpty();
  }

  void showLoadError(NotificationLoadResult result) {
    showError(result.error);
  }

  /**
   * Non-sticky notifications open for result with REQUEST_CANCEL_NOTIFICATION. Sticky ones of type
   * mar use REQUEST_RFU_NOTIFICATION so onActivityResult can react, and rfr uses
   * REQUEST_EXPIRE_NOTIFICATION. Other sticky ones start without a result.
   */
  @Override
  public void onActionClicked(int position, ParseNotification parseNotification) {
    Intent intent;
    final Context context = getApplicationContext();
    // BaseNotification.create picks the behaviour for the notification's type. Any createIntent
    // call below may throw UnsupportedOperationException, which the catch at the end handles.
    final BaseNotification baseNotification = BaseNotification.create(context, parseNotification);
    try {
      if (!baseNotification.isSticky()) {
        intent = baseNotification.createIntent(false);
        startActivityForResult(intent, REQUEST_CANCEL_NOTIFICATION);
      } else if (parseNotification.getType() == NotificationType.mar || parseNotification.getType() == NotificationType.rfr) {
        final int requestCode;
        switch (parseNotification.getType()) {
          case mar:
            requestCode = REQUEST_RFU_NOTIFICATION;
            break;

          case rfr:
            requestCode = REQUEST_EXPIRE_NOTIFICATION;
            break;

          default:
            requestCode = REQUEST_CANCEL_NOTIFICATION;
            break;

        }
        intent = baseNotification.createIntent(false);
        startActivityForResult(intent, requestCode);
      } else {
        intent = baseNotification.createIntent(false);
        startActivity(intent);
      }
    } catch (UnsupportedOperationException e) {
      // Click is ignored when no intent can be built
    }
  }

  @Override
  public void onRefresh() {
    // Both refresh spinners are stopped because showLoading's progress view takes over as the
    // loading indicator.
    listSwipeRefresh.setRefreshing(false);
    emptySwipeRefresh.setRefreshing(false);
    showLoading();
    // restartLoader discards the existing loader together with its cached result, so a new query
    // always runs.
    getLoaderManager().restartLoader(7772, null, loaderCallbacks);
  }
}
