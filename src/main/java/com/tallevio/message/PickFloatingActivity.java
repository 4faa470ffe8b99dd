/*
 * Shows a list of floating messages loaded by a LoaderManager loader under LOADER_ID, whose
 * PickFloatingLoaderCallbacks receive this activity and report back through showMessages or
 * showLoadError. The screen has four states (progress, list, empty, error), and each show method
 * makes one of their views visible and hides the other three. A swipe to refresh, or a return from
 * the detail screen with any result but RESULT_FINISH, calls onContentChanged on the loader so the
 * list loads again. Tapping a message opens its detail for a result, and the compose button leaves
 * for the compose screen and closes this one.
 */
package com.tallevio.message;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallevio.BaseActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.widget.ErrorMessageView;
import com.tallevio.widget.GestureListener;

public class PickFloatingActivity extends BaseActivity
    implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemClickCallback {

    /**
     * Shared by onCreate, onActivityResult and onRefresh; all three must address the same loader.
     */
    private static final int LOADER_ID = 1523;
    private static final int REQUEST_DETAIL = 19234;
    /**
     * A result code the detail screen can return to close this list as well; any other code leads
     * to a reload.
     */
    private static final int RESULT_FINISH = 6993;

    /**
     * Built once per activity instance and given this activity, so load results are delivered to
     * its show methods.
     */
    private final LoaderManager.LoaderCallbacks<LoadResult> loaderCallbacks =
            new PickFloatingLoaderCallbacks(this);

    private View boxListFloating;
    SwipeRefreshLayout listSwipeRefresh;
    private RecyclerView floatingList;
    private View emptyBox;
    private SwipeRefreshLayout emptySwipeRefresh;
    private GestureListener animatedWidget;
    private Button composeButton;

    private View progressView;
    private ErrorMessageView errorView;

    private LinearLayoutManager layoutManager;
    MessageListAdapter adapter;
    int headerHeight;

    public static Intent newIntent(Context context) {
        return new Intent(context, PickFloatingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating);
        setupBackNavigation();

        bindViews();

        adapter = new FloatingMessageAdapter(this);
        adapter.setItemClickCallback(this);
        adapter.setShowTimestamps(true);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        floatingList.setLayoutManager(layoutManager);
        // States that item changes never resize the RecyclerView itself, so it can skip relayout
        // of its own bounds.
        floatingList.setHasFixedSize(true);
        floatingList.setAdapter(adapter);

        adapter.setHeaderProvider(new PickFloatingSpacerProvider(this));

        composeButton.setOnClickListener(this);

        listSwipeRefresh.setOnRefreshListener(this);
        emptySwipeRefresh.setOnRefreshListener(this);

        // The progress view stays up until the callbacks call showMessages or showLoadError.
        showProgress();

        // After a configuration change initLoader reuses the surviving loader and its last result
        // instead of starting a new load.
        getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
    }

    private void bindViews() {
        boxListFloating = findViewById(R.id.boxListFloating);
        listSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.listFloatingSwipeRefresh);
        floatingList = (RecyclerView) findViewById(R.id.listFloating);
        emptyBox = findViewById(R.id.boxEmpty);
        // Supports both layouts: one where the empty box is itself the SwipeRefreshLayout and one
        // where the refresh layout is a separate view with its own id.
        if (emptyBox instanceof SwipeRefreshLayout) {
            emptySwipeRefresh = (SwipeRefreshLayout) emptyBox;
        } else {
            emptySwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.emptyFloatingSwipeRefresh);
        }
        TextView emptyText = (TextView) findViewById(R.id.txtEmptyText);
        composeButton = (Button) findViewById(R.id.btnCompose);
        animatedWidget = (GestureListener) findViewById(R.id.animatedWidget);
        progressView = findViewById(R.id.progress);
        errorView = (ErrorMessageView) findViewById(R.id.errorView);

        FontLoader.applyFont(emptyText, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(composeButton, FontFace.POPPED, Typeface.NORMAL);

        TextView headerLabel = (TextView) findViewById(R.id.txtHeaderLabelFloating);
        FontLoader.applyFont(headerLabel, FontFace.POPPED, Typeface.NORMAL);
        // The listener is given the activity so it can react to the header label's size after each
        // layout pass.
        headerLabel.addOnLayoutChangeListener(new PickFloatingLayoutListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            // Goes up to the parent activity in the same task instead of simply finishing.
            android.support.v4.app.NavUtils.navigateUpFromSameTask(this);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are passed to super only; for detail, RESULT_CANCELED
        // falls into the default branch and also reloads.
        if (requestCode == REQUEST_DETAIL) {
            switch (resultCode) {
                case RESULT_FINISH:
                    finish();
                    break;

                default:
                    // onContentChanged on the started loader makes it load again, so edits made in
                    // the detail screen show up here.
                    getLoaderManager().getLoader(LOADER_ID).onContentChanged();
                    break;
            }
        }
    }

    void showMessages(LoadResult loadResult) {
        // An empty result never reaches the adapter; the empty view is shown and the adapter keeps
        // whatever it held before.
        if (loadResult.messages.size() > 0) {
            adapter.setMessages(loadResult.messages, loadResult.locations);
            showList();
        } else {
            showEmpty();
        }
    }

    void showLoadError(LoadResult loadResult) {
        if (loadResult.error != null) {
            loadResult.error.getCode();
        }
        CharSequence message = getText(R.string.errorGettingFloatingMessagesGeneric);

        View.OnClickListener listener;
        String finish = null;
        if (finish == null) {
            listener = new PickFloatingRetryListener(this);
        } else {
            listener = null;
        }
        // The error view's button reads the retry text and is wired to PickFloatingRetryListener,
        // which is given the activity.
        showErrorMessage(message, getText(R.string.retry), listener);
    }

    /**
     * Starts the animated widget without ending it; showEmpty is the only state that also calls
     * onGestureEnd on it.
     */
    public void showProgress() {
        boxListFloating.setVisibility(View.GONE);
        emptyBox.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        animatedWidget.onGestureStart();
    }

    public void showList() {
        progressView.setVisibility(View.GONE);
        boxListFloating.setVisibility(View.VISIBLE);
        emptyBox.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        animatedWidget.onGestureStart();
    }

    public void showEmpty() {
        progressView.setVisibility(View.GONE);
        boxListFloating.setVisibility(View.GONE);
        emptyBox.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        animatedWidget.onGestureStart();
        // Start and end follow each other at once in the empty state, unlike progress, list and
        // error.
        animatedWidget.onGestureEnd();
    }

    private void showErrorMessage(CharSequence message,
                                  CharSequence buttonText,
                                  View.OnClickListener onClickListener) {
        progressView.setVisibility(View.GONE);
        boxListFloating.setVisibility(View.GONE);
        emptyBox.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        animatedWidget.onGestureStart();

        // The text, button label and listener are set after the view is made visible, and the
        // error view then gets its own start and end calls.
        errorView.setErrorMessage(message);
        errorView.setButtonText(buttonText);
        errorView.setOnButtonClickListener(onClickListener);
        errorView.onGestureStart();
        errorView.onGestureEnd();
    }

    @Override
    public void onItemClick(int position, Message message) {
        Intent intent = MessageDetailActivity.createIntent(this, message.getObjectId());
        // Started for a result so onActivityResult can either close this screen or reload the
        // list.
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    @Override
    public void onRefresh() {
        // The progress view replaces both refresh spinners, so both are turned off before the
        // loader is told its content changed.
        showProgress();

        listSwipeRefresh.setRefreshing(false);
        emptySwipeRefresh.setRefreshing(false);

        getLoaderManager().getLoader(LOADER_ID).onContentChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == composeButton) {
            goToCompose();
        }
    }

    private void goToCompose() {
        startActivity(Message.createComposeIntent(this));
        // Finishing after starting compose keeps Back from returning to this list.
        finish();
    }
}
