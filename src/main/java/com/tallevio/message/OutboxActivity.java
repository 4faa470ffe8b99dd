/*
 * Shows the user's sent messages, loaded through OutboxLoader with OutboxLoaderCallbacks, which
 * hands the result to onOutboxLoaded or onOutboxLoadFailed. Each show method sets the visibility
 * of all four panes, so the panes always change together. A pull to refresh, the retry button and
 * the return from an opened message all reload by calling onContentChanged on the existing loader
 * instead of making a new one. headerHeight, refreshLayout and adapter are package-private, so
 * helpers given this activity can reach them.
 */
package com.tallevio.message;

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
import com.tallevio.DispatchActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.widget.ErrorMessageView;
import com.tallevio.widget.GestureListener;

/**
 * The messages the user sent, with their status. A draft opens for writing, any other message
 * opens its detail. Like the floating list, it shows exactly one of four panes: progress, list,
 * empty or error.
 */
public class OutboxActivity extends BaseActivity
    implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ItemClickCallback {

    /**
     * LOADER_ID names the outbox loader in this activity's LoaderManager; REQUEST_MESSAGE tags
     * screens started from a row so onActivityResult can recognise them.
     */
    private static final int LOADER_ID = 4471;
    private static final int REQUEST_MESSAGE = 4472;

    /**
     * Created with the field, so it already exists when onCreate starts the loader.
     */
    private final OutboxLoaderCallbacks loaderCallbacks = new OutboxLoaderCallbacks(this);

    private View listBox;
    SwipeRefreshLayout refreshLayout;
    private RecyclerView outboxList;
    private SwipeRefreshLayout emptyRefreshLayout;
    private GestureListener animatedWidget;
    private Button composeButton;
    private View progressView;
    private ErrorMessageView errorView;

    OutboxMessageAdapter adapter;
    int headerHeight;

    public static Intent createIntent(Context context) {
        return new Intent(context, OutboxActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outbox);
        setupBackNavigation();

        // Must run before the adapter and the listeners are wired, because they use the fields it
        // fills.
        bindViews();

        adapter = new OutboxMessageAdapter(this);
        adapter.setItemClickCallback(this);
        adapter.setShowTimestamps(true);

        outboxList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The list's own size does not depend on its items, so adding items does not force a new
        // layout of the RecyclerView.
        outboxList.setHasFixedSize(true);
        outboxList.setAdapter(adapter);

        adapter.setHeaderProvider(new OutboxSpacerProvider(this));

        composeButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        emptyRefreshLayout.setOnRefreshListener(this);

        // The progress pane stays up until the first result arrives; initLoader reuses a loader
        // that already has this id instead of starting a new one.
        showProgress();
        getLoaderManager().initLoader(LOADER_ID, null, loaderCallbacks);
    }

    private void bindViews() {
        listBox = findViewById(R.id.boxListOutbox);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.listOutboxSwipeRefresh);
        outboxList = (RecyclerView) findViewById(R.id.listOutbox);
        emptyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.boxEmpty);
        TextView emptyText = (TextView) findViewById(R.id.txtEmptyText);
        composeButton = (Button) findViewById(R.id.btnCompose);
        animatedWidget = (GestureListener) findViewById(R.id.animatedWidget);
        progressView = findViewById(R.id.progress);
        errorView = (ErrorMessageView) findViewById(R.id.errorView);

        FontLoader.applyFont(emptyText, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(composeButton, FontFace.POPPED, Typeface.NORMAL);

        TextView headerLabel = (TextView) findViewById(R.id.txtHeaderLabelOutbox);
        FontLoader.applyFont(headerLabel, FontFace.POPPED, Typeface.NORMAL);
        // The header label's height is only known after layout, so a listener watches it.
        headerLabel.addOnLayoutChangeListener(new OutboxLayoutChangeListener(this));
    }

    /**
     * Up leaves for the home screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            // Up starts the dispatch screen and finishes this one rather than going back; any
            // other item goes to the base class.
            startActivity(DispatchActivity.createIntent(getApplicationContext()));
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Whatever was done to the message, the list is loaded again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MESSAGE) {
            // Assumes the loader from onCreate still exists, and ignores resultCode, so a
            // cancelled screen also reloads; the new result returns the same way as the first one.
            getLoaderManager().getLoader(LOADER_ID).onContentChanged();
        }
    }

    void onOutboxLoaded(OutboxResult result) {
        // With zero messages the adapter is not updated; its earlier rows are only hidden behind
        // the empty pane.
        if (result.messages.size() > 0) {
            adapter.setMessages(result.messages, null);
            showList();
        } else {
            showEmpty();
        }
    }

    void onOutboxLoadFailed(OutboxResult result) {
        // Sets the pane visibilities directly instead of using a show method, then points the
        // retry button at this activity, whose onClick sends it to onRefresh.
        progressView.setVisibility(View.GONE);
        listBox.setVisibility(View.GONE);
        emptyRefreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        errorView.setErrorMessage(getText(R.string.errorGettingOutboxGeneric));
        errorView.setButtonText(getText(R.string.retry));
        errorView.setOnButtonClickListener(this);
        // The same start-then-end pair that showEmpty uses on animatedWidget.
        errorView.onGestureStart();
        errorView.onGestureEnd();
    }

    private void showProgress() {
        listBox.setVisibility(View.GONE);
        emptyRefreshLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        // Only the start is called here; showEmpty calls the matching end, and showList calls
        // neither.
        animatedWidget.onGestureStart();
    }

    private void showList() {
        progressView.setVisibility(View.GONE);
        listBox.setVisibility(View.VISIBLE);
        emptyRefreshLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        progressView.setVisibility(View.GONE);
        listBox.setVisibility(View.GONE);
        emptyRefreshLayout.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        animatedWidget.onGestureStart();
        animatedWidget.onGestureEnd();
    }

    @Override
    public void onItemClick(int position, Message message) {
        Intent intent;
        // Only a message still in the created status opens for writing; every other status opens
        // the detail screen by object id.
        if (message.getStatus() == MessageStatus.created) {
            intent = message.getWriteIntent(this);
        } else {
            intent = MessageDetailActivity.createIntent(this, message.getObjectId());
        }
        // Both targets use REQUEST_MESSAGE, so the outbox reloads when they return.
        startActivityForResult(intent, REQUEST_MESSAGE);
    }

    @Override
    public void onRefresh() {
        showProgress();
        // Both swipe spinners are turned off at once because the progress pane takes over; for
        // example, a pull on the empty pane hides it and shows progress until the reload ends.
        refreshLayout.setRefreshing(false);
        emptyRefreshLayout.setRefreshing(false);
        getLoaderManager().getLoader(LOADER_ID).onContentChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == composeButton) {
            // Compose finishes the outbox, unlike a row click, which waits for a result.
            startActivity(Message.createComposeIntent(this));
            finish();
        } else if (errorView.isButton(v)) {
            onRefresh();
        }
    }
}
