/*
 * A FrameLayout that lets the user pick a messenger from a list, or choose the standalone
 * let-it-float action instead. It switches among three mutually exclusive panes: a progress view,
 * the list box, and an empty-or-error pane whose ErrorMessageView holds the extra let-it-float
 * row. Rows come in through setMessengers into a LetItFloatAdapter. Selections, retries, swipe
 * refreshes and let-it-float taps are forwarded to an optional ChoseMessengerListener, with each
 * call guarded by a null check. init must inflate the layout before bindViews runs, because
 * bindViews looks up children with findViewById.
 */
package com.tallevio.message.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.parse.ParseException;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.message.BaseMessageListener;
import com.tallevio.message.LetItFloatAdapter;
import com.tallevio.message.LetItFloatListener;
import com.tallevio.message.LetItFloatViewHolder;
import com.tallevio.message.Messenger;
import com.tallevio.user.PublicUser;
import com.tallevio.widget.ErrorMessageView;

import java.util.List;

public class MessageChoseMessengerView extends FrameLayout
		implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, LetItFloatListener, BaseMessageListener {

	private View listBox;
	SwipeRefreshLayout messengerRefresh;
	private RecyclerView messengerList;

	private SwipeRefreshLayout emptyRefresh;
	ErrorMessageView errorView;
	private TextView headerLabel;
	private View progressView;
	private LinearLayoutManager layoutManager;
	LetItFloatAdapter adapter;
	private ChoseMessengerListener listener;

	/**
	 * This is not an adapter row; bindViews inflates it on its own into errorView, and onClick
	 * uses its itemView as the click target.
	 */
	private LetItFloatViewHolder letItFloatHolder;

	private Animation fadeInAnimation, fadeOutAnimation;
	int headerHeight;

	public MessageChoseMessengerView(Context context) {
		super(context);

		init(context, null, 0, 0);
	}

	public MessageChoseMessengerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs, 0, 0);
	}

	public MessageChoseMessengerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs, defStyleAttr, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MessageChoseMessengerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setChoseMessengerListener(ChoseMessengerListener listener) {
		this.listener = listener;
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		inflate(context, R.layout.message_chose_messenger, this);
		bindViews();

		fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		// Only the fade-in animation gets a listener; the fade-out used by hideEmptyView runs
		// without one.
		fadeInAnimation.setAnimationListener(new MessengerAnimationListener(this));

		adapter = new LetItFloatAdapter(context);
		// The adapter reports row selection and let-it-float taps back to this view, which
		// forwards them to the listener.
		adapter.setMessageListener(this);
		adapter.setLetItFloatListener(this);

		errorView.setOnButtonClickListener(this);
		letItFloatHolder.itemView.setOnClickListener(this);

		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		messengerList.setLayoutManager(layoutManager);
		messengerList.setHasFixedSize(true);
		messengerList.setAdapter(adapter);

		adapter.setItemFactory(new MessengerItemFactory(this));

		// Both swipe layouts share onRefresh, which tells them apart by reading
		// emptyRefresh.isRefreshing.
		messengerRefresh.setOnRefreshListener(this);
		emptyRefresh.setOnRefreshListener(this);
	}

	private void bindViews() {
		listBox = findViewById(R.id.boxListMessenger);
		messengerRefresh = (SwipeRefreshLayout) findViewById(R.id.listMessengersSwipeRefresh);
		messengerList = (RecyclerView) findViewById(R.id.listMessengers);
		emptyRefresh = (SwipeRefreshLayout) findViewById(R.id.boxEmptyOrError);
		errorView = (ErrorMessageView) findViewById(R.id.errorViewMessenger);
		progressView = findViewById(R.id.progressMessenger);

		errorView.setButtonText(getContext().getText(R.string.retry));
		// Inflated against errorView for layout params but not attached to it, then added through
		// addContent so it appears inside the error box.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.item_let_it_float_standalone, errorView, false);
		letItFloatHolder = new LetItFloatViewHolder(view);
		errorView.addContent(view);

		headerLabel = (TextView) findViewById(R.id.txtHeaderLabel);
		FontLoader.applyFont(headerLabel, FontFace.POPPED, Typeface.NORMAL);

		headerLabel.addOnLayoutChangeListener(new MessengerLayoutListener(this));
	}

	public void setMessengers(List<PublicUser> users, List<Messenger> messengers) {
		adapter.setUsersWithLocations(users, messengers);
	}

	public boolean hasMessengers() {
		return adapter.hasItems();
	}

	public int getMessengerListSize() {
		return adapter.getItemCount();
	}

	/**
	 * Only two click sources are registered: the let-it-float row and the error view's retry
	 * button. Retry hides the pane and asks for a reload.
	 */
	@Override
	public void onClick(View v) {
		if (v == letItFloatHolder.itemView) {
			onLetItFloat();
		}
		else if (errorView.isButton(v)) {
			hideEmptyView();
		}

	}

	/**
	 * Each show method makes exactly one of progressView, listBox and emptyRefresh visible and
	 * hides the other two.
	 */
	public void showLoading() {
		listBox.setVisibility(GONE);
		progressView.setVisibility(VISIBLE);
		emptyRefresh.setVisibility(GONE);
	}

	public void showList() {
		progressView.setVisibility(GONE);
		listBox.setVisibility(VISIBLE);
		emptyRefresh.setVisibility(GONE);
	}

	/**
	 * The empty state hides the retry button and uses the plain let-it-float text. showError does
	 * the opposite, showing the button with the "or let it float" text.
	 */
	public void showEmpty() {
		progressView.setVisibility(GONE);
		listBox.setVisibility(GONE);
		emptyRefresh.setVisibility(VISIBLE);

		errorView.setErrorMessage(getContext().getText(R.string.noSomebodyCloseToFriend));
		errorView.setButtonVisibility(GONE);
		letItFloatHolder.letItFloatText.setText(R.string.letItFloat);
		errorView.onGestureEnd();
	}

	public void showError(ParseException error) {

		progressView.setVisibility(GONE);
		listBox.setVisibility(GONE);
		emptyRefresh.setVisibility(VISIBLE);

		error.getCode();
		CharSequence message = getContext().getText(R.string.errorCouldntGetMessengersListGeneric);

		errorView.setErrorMessage(message);
		errorView.setButtonVisibility(VISIBLE);
		letItFloatHolder.letItFloatText.setText(R.string.orLetItFloat);

		// A non-null window token means the view is attached. Only then is the fade-in played;
		// otherwise the error view's gesture end is called directly.
		boolean isVisible = getWindowToken() != null;
		if (isVisible) {
			emptyRefresh.clearAnimation();
			emptyRefresh.startAnimation(fadeInAnimation);
		}
		else {
			errorView.onGestureEnd();
		}
	}

	@Override
	public void onLetItFloat() {
		if (listener != null) {
			listener.onLetItFloatRequested();
		}
	}

	/**
	 * The pane is hidden at once, and the fade-out plays over it only while attached. This does
	 * not switch to the loading state itself; the listener's reload is left to do that.
	 */
	private void hideEmptyView() {

		boolean isVisible = getWindowToken() != null;

		emptyRefresh.setVisibility(GONE);
		if (isVisible) {
			emptyRefresh.clearAnimation();
			emptyRefresh.startAnimation(fadeOutAnimation);
		}

		if (listener != null) {
			listener.onReloadRequested();
		}
	}

	@Override
	public void onItemSelected(int position, PublicUser user) {
		adapter.setSelectedUser(user);
		if (listener != null) {
			listener.onItemSelected(position, user);
		}
	}

	@Override
	public void onItemUnselected(int position, PublicUser user) {
		if (listener != null) {
			listener.onItemUnselected(position, user);
		}
	}

	/**
	 * A null user only updates the adapter. findViewHolderForItemId returns null for rows with no
	 * current holder, so the list scrolls only to a row that has been laid out.
	 */
	public void setSelectedMessenger(PublicUser user) {
		adapter.setSelectedUser(user);
		if (user != null) {
			// item ids are the hash of the user's object id
			RecyclerView.ViewHolder holder = messengerList.findViewHolderForItemId(user.getObjectId().hashCode());
			if (holder != null) {
				int position = holder.getLayoutPosition();
				messengerList.scrollToPosition(position);
			}
		}
	}

	/**
	 * isRefreshing is read before both spinners are cleared, because clearing first would lose
	 * whether the pull came from the empty pane. A pull there switches to loading; a pull on the
	 * list keeps the list shown while the reload runs.
	 */
	@Override
	public void onRefresh() {
		boolean loading = emptyRefresh.isRefreshing();

		messengerRefresh.setRefreshing(false);
		emptyRefresh.setRefreshing(false);

		if (loading) {
			showLoading();
		}

		if (listener != null) {
			listener.onReloadRequested();
		}
	}
}
