/*
 * A FrameLayout that shows the user's friends so one can be chosen as a message recipient, with
 * four mutually exclusive panes: progress, list, an empty box with invite and link buttons, and an
 * error box. A FloatingActionsMenu repeats the invite and link actions and adds refresh; while it
 * is expanded an overlay covers the screen, and tapping the overlay collapses the menu. Clicks,
 * selections and refreshes go to an optional ChoseRecipientListener. During list scrolling the
 * menu can slide off screen and back, with the hiding and showing flags keeping each slide from
 * being restarted. A do-not-disturb dialog is held in a field so it can be replaced or dismissed
 * when the view leaves its window.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.parse.ParseException;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.message.BaseMessageListener;
import com.tallevio.message.FriendListAdapter;
import com.tallevio.user.PublicUser;
import com.tallevio.widget.ErrorMessageView;
import com.tallevio.widget.GestureListener;
import com.tallevio.widget.NotifyOnScrollRecyclerView;
import com.tallevio.widget.OverlayListener;

import java.util.List;

public class MessageChoseRecipientView extends FrameLayout
		implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
		FloatingActionsMenu.OnFloatingActionsMenuUpdateListener, BaseMessageListener, OverlayListener {

	private SwipeRefreshLayout listRefresh;
	private NotifyOnScrollRecyclerView friendsList;
	private SwipeRefreshLayout emptyRefresh;

	private GestureListener loadingWidget;
	private TextView emptyMessage;
	private Button inviteFriendButton;
	private Button inviteFacebookButton;
	private Button linkFacebookButton;

	private View errorBox;
	ErrorMessageView errorView;
	private View overlay;

	private FloatingActionsMenu fabMenu;
	private FloatingActionButton refreshFab;
	private FloatingActionButton inviteFriendFab;
	private FloatingActionButton inviteFacebookFab;
	private FloatingActionButton linkFacebookFab;

	private View progressView;
	private LinearLayoutManager layoutManager;
	private FriendListAdapter adapter;
	private ChoseRecipientListener listener;

	/**
	 * Set to true when a slide-out or slide-in animation starts, so further hideFabMenu or
	 * showFabMenu calls are ignored while it is in progress.
	 */
	boolean hiding;
	boolean showing;

	/**
	 * At most one dialog is held: showDndDialog dismisses the previous one before building a new
	 * one, and dismissDialog clears the field.
	 */
	private com.alertdialogpro.AlertDialogPro dialog;

	private Animation fadeInAnimation, fadeOutAnimation;

	public MessageChoseRecipientView(Context context) {
		super(context);

		init(context, null, 0, 0);
	}

	public MessageChoseRecipientView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs, 0, 0);
	}

	public MessageChoseRecipientView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context, attrs, defStyleAttr, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MessageChoseRecipientView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		init(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setChoseRecipientListener(ChoseRecipientListener listener) {
		this.listener = listener;
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		inflate(context, R.layout.message_chose_recipient, this);
		bindViews();

		fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		// Only the fade-in animation gets a listener; the fade-out played by retryAfterError runs
		// without one.
		fadeInAnimation.setAnimationListener(new RecipientAnimationListener(this));

		inviteFriendButton.setOnClickListener(this);
		inviteFacebookButton.setOnClickListener(this);
		linkFacebookButton.setOnClickListener(this);

		refreshFab.setOnClickListener(this);
		inviteFriendFab.setOnClickListener(this);
		inviteFacebookFab.setOnClickListener(this);
		linkFacebookFab.setOnClickListener(this);
		overlay.setOnClickListener(this);

		errorView.setOnButtonClickListener(this);

		adapter = new FriendListAdapter(context);
		// Selection is enabled so rows can be picked; the adapter then reports selection changes
		// to this view as its BaseMessageListener.
		adapter.setSelectionEnabled(true);
		adapter.setMessageListener(this);

		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		friendsList.setLayoutManager(layoutManager);
		friendsList.setHasFixedSize(true);
		friendsList.setAdapter(adapter);
		// This view is the scroll listener for the list, which is how onScrollUp and the menu hide
		// and show calls are reached.
		friendsList.setOnUserScrollListener(this);
		listRefresh.setOnRefreshListener(this);
		emptyRefresh.setOnRefreshListener(this);

		fabMenu.setOnFloatingActionsMenuUpdateListener(this);
	}

	private void bindViews() {
		listRefresh = (SwipeRefreshLayout) findViewById(R.id.listFriendsSwipeRefresh);
		friendsList = (NotifyOnScrollRecyclerView) findViewById(R.id.listFriends);
		emptyRefresh = (SwipeRefreshLayout) findViewById(R.id.boxEmpty);

		loadingWidget = (GestureListener) findViewById(R.id.animatedWidget);
		emptyMessage = (TextView) findViewById(R.id.txtEmptyMessage);
		inviteFriendButton = (Button) findViewById(R.id.btnInviteFriend);
		inviteFacebookButton = (Button) findViewById(R.id.btnInviteFacebookFriend);
		linkFacebookButton = (Button) findViewById(R.id.btnLinkToFacebook);

		errorBox = findViewById(R.id.boxError);
		errorView = (ErrorMessageView) findViewById(R.id.errorView);
		overlay = findViewById(R.id.overlay);

		fabMenu = (FloatingActionsMenu) findViewById(R.id.fabMenuRecipients);
		// The action buttons are looked up inside fabMenu rather than the whole layout.
		refreshFab = (FloatingActionButton) fabMenu.findViewById(R.id.fabRefresh);
		inviteFriendFab = (FloatingActionButton) fabMenu.findViewById(R.id.fabInviteAFriend);
		inviteFacebookFab = (FloatingActionButton) fabMenu.findViewById(R.id.fabInviteFacebookFriend);
		linkFacebookFab = (FloatingActionButton) fabMenu.findViewById(R.id.fabLinkToFacebook);

		progressView = findViewById(R.id.progress);

		errorView.setButtonText(getContext().getText(R.string.retry));

		FontLoader.applyFont(emptyMessage, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(inviteFriendButton, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(inviteFacebookButton, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(linkFacebookButton, FontFace.POPPED, Typeface.NORMAL);
	}

	/**
	 * Dismissing here keeps a dialog that is still showing from staying open after this view
	 * leaves its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		dismissDialog();
	}

	public void setFriends(List<PublicUser> users) {
		adapter.setUsers(users);
	}

	public boolean hasFriends() {
		return adapter.hasItems();
	}

	public int getFriendsListSize() {
		return adapter.getItemCount();
	}

	/**
	 * Each inline button and its FAB run the same handler; only the FAB branches also call
	 * fabMenu.collapse().
	 */
	@Override
	public void onClick(View v) {
		if (v == inviteFriendButton) {
			onInviteFriend();
		}
		else if (inviteFriendFab == v) {
			onInviteFriend();
			fabMenu.collapse();
		}
		else if (v == inviteFacebookButton) {
			onInviteFacebookFriend();
		}
		else if (inviteFacebookFab == v) {
			onInviteFacebookFriend();
			fabMenu.collapse();
		}
		else if (v == linkFacebookButton) {
			onLinkToFacebook();
		}
		else if (linkFacebookFab == v) {
			onLinkToFacebook();
			fabMenu.collapse();
		}
		else if (refreshFab == v) {
			requestRefresh();
			fabMenu.collapse();
		}
		else if (errorView.isButton(v)) {
			retryAfterError();
			fabMenu.collapse();
		}
		else if (overlay == v) {
			collapseMenuIfOpen();
		}
	}

	/**
	 * A tap on the overlay collapses the menu only if it is expanded; otherwise the tap does
	 * nothing.
	 */
	private void collapseMenuIfOpen() {
		if (fabMenu.isExpanded()) {
			fabMenu.collapse();
		}
	}

	/**
	 * Each show method makes exactly one of the four panes visible. The FAB menu is shown only
	 * together with the list, since the empty box has its own inline buttons.
	 */
	public void showLoading() {
		friendsList.setVisibility(GONE);
		emptyRefresh.setVisibility(GONE);
		errorBox.setVisibility(GONE);
		progressView.setVisibility(VISIBLE);
		fabMenu.setVisibility(GONE);
	}

	public void showList() {
		progressView.setVisibility(GONE);
		friendsList.setVisibility(VISIBLE);
		emptyRefresh.setVisibility(GONE);
		errorBox.setVisibility(GONE);
		fabMenu.setVisibility(VISIBLE);
	}

	public void showEmptyView() {
		progressView.setVisibility(GONE);
		friendsList.setVisibility(GONE);
		emptyRefresh.setVisibility(VISIBLE);
		errorBox.setVisibility(GONE);
		fabMenu.setVisibility(GONE);

		// The start and end gesture calls are made back to back, so the loading widget runs
		// through one gesture cycle each time the empty box appears.
		loadingWidget.onGestureStart();
		loadingWidget.onGestureEnd();
	}

	public void showError(ParseException error) {
		progressView.setVisibility(GONE);
		friendsList.setVisibility(GONE);
		emptyRefresh.setVisibility(GONE);
		errorBox.setVisibility(VISIBLE);
		fabMenu.setVisibility(GONE);

		// A null error is accepted here; the generic message is shown in either case.
		if (error != null) {
			error.getCode();
		}
		CharSequence message = getContext().getText(R.string.errorCouldntGetFriendsListGeneric);

		errorView.setErrorMessage(message);

		// An attached view, which has a window token, fades the error box in; a detached one just
		// ends the error view's gesture.
		boolean isVisible = getWindowToken() != null;
		if (isVisible) {
			errorBox.clearAnimation();
			errorBox.startAnimation(fadeInAnimation);
		}
		else {
			errorView.onGestureEnd();
		}
	}

	private void onInviteFriend() {
		if (listener != null) {
			listener.onInviteFriendRequested();
		}
	}

	private void onInviteFacebookFriend() {
		if (listener != null) {
			listener.onInviteFacebookFriendRequested();
		}
	}

	private void onLinkToFacebook() {
		if (listener != null) {
			listener.onLinkFacebookRequested();
		}
	}

	/**
	 * The attached state is read before the box is hidden. The box then disappears at once, with a
	 * fade-out over it while attached, and a refresh is requested with loading set to true.
	 */
	private void retryAfterError() {
		boolean isVisible = getWindowToken() != null;

		errorBox.setVisibility(GONE);
		if (isVisible) {
			errorBox.clearAnimation();
			errorBox.startAnimation(fadeOutAnimation);
		}

		requestRefresh();
	}

	/**
	 * The flag passed on tells the listener whether the pull came from the empty pane, and it is
	 * read before both spinners are cleared. requestRefresh always passes true instead.
	 */
	@Override
	public void onRefresh() {
		boolean loading = emptyRefresh.isRefreshing();

		listRefresh.setRefreshing(false);
		emptyRefresh.setRefreshing(false);

		if (listener != null) {
			listener.onRefreshRequested(loading);
		}
	}

	private void requestRefresh() {
		if (listener != null) {
			listener.onRefreshRequested(true);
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

	public void setSelectedFriend(PublicUser user) {
		adapter.setSelectedUser(user);
		if (user != null) {
			// item ids are the hash of the user's object id
			RecyclerView.ViewHolder holder = friendsList.findViewHolderForItemId(user.getObjectId().hashCode());
			if (holder != null) {
				int position = holder.getLayoutPosition();
				friendsList.scrollToPosition(position);
			}
		}
	}

	/**
	 * The inline button and its FAB always get the same visibility. Linked with friends shows
	 * invite and hides link; not linked hides invite and shows link; linked with no friends hides
	 * both.
	 */
	public void updateButtons(boolean isLinked, boolean hasFriends) {
		inviteFacebookButton.setVisibility(isLinked && hasFriends ? VISIBLE : GONE);
		inviteFacebookFab.setVisibility(isLinked && hasFriends ? VISIBLE : GONE);
		linkFacebookButton.setVisibility(isLinked ? GONE : VISIBLE);
		linkFacebookFab.setVisibility(!isLinked ? VISIBLE : GONE);
	}

	public void hideLinkButtons() {
		linkFacebookButton.setVisibility(GONE);
		linkFacebookFab.setVisibility(GONE);
	}

	@Override
	public void onMenuExpanded() {
		overlay.setVisibility(VISIBLE);
	}

	@Override
	public void onMenuCollapsed() {
		overlay.setVisibility(GONE);
	}

	/**
	 * getY includes translation, but getBottom does not. With top 1000 and bottom 1200 at rest, Y
	 * is 1000, so delta is 200 and the menu slides down by its own height. Once it has moved, Y is
	 * 1200 and delta is 0, so nothing starts.
	 */
	@Override
	public void hideFabMenu() {
		if (!hiding) {
			fabMenu.clearAnimation();
			float delta = fabMenu.getBottom() - fabMenu.getY();
			if (delta != 0) {
				hiding = true;
				fabMenu.animate().translationYBy(delta).setListener(new RecipientHideAnimatorListener(this));
			}
		}
	}

	@Override
	public void showFabMenu() {
		if (!showing) {
			fabMenu.clearAnimation();
			// Here delta equals minus the current translation, so the menu slides back to its
			// laid-out position. At rest the delta is 0 and nothing runs.
			float delta = fabMenu.getTop() - fabMenu.getY();
			if (delta != 0) {
				showing = true;
				fabMenu.animate().translationYBy(delta).setListener(new RecipientShowAnimatorListener(this));
			}
		}
	}

	@Override
	public void onScrollUp() {
		showFabMenu();
	}

	/**
	 * The adapter selection is cleared first so the tapped user is not left selected. The message
	 * is filled with the user's first name, and the OK button, cancel and dismiss callbacks are
	 * each wrapped in a listener given this view.
	 */
	public void showDndDialog(int position, PublicUser user) {
		adapter.clearSelection();
		dismissDialog();
		dialog = new com.alertdialogpro.AlertDialogPro.Builder(getContext())
				.setTitle(getContext().getString(R.string.dialogUserDNDtitle))
				.setMessage(getContext().getString(R.string.dialotUserDNDmessage_firstname, user.getFirstName()))
				.setNeutralButton(R.string.ok, new RecipientClickListener(this))
				.setOnCancelListener(new RecipientCancelListener(this))
				.setOnDismissListener(new RecipientDismissListener(this))
				.setCancelable(true).create();
		dialog.show();
	}

	/**
	 * With no dialog held this does nothing, so it can be called repeatedly, as both
	 * onDetachedFromWindow and showDndDialog do.
	 */
	final void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
