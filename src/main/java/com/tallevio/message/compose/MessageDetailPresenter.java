/*
 * Fills a MessageDetailView from the composer's message and sends the view's clicks back: the
 * action button sends through the composer, and the sender, messenger and recipient entries open
 * public profile screens. start binds at once when a message exists; otherwise bindMessage has to
 * be called later, once the composer holds one.
 */
package com.tallevio.message.compose;

import android.app.Activity;
import android.view.View;

import com.tallevio.android.R;
import com.tallevio.message.Message;
import com.tallevio.message.share.ShareView;
import com.tallevio.message.views.MessageDetailListener;
import com.tallevio.message.views.MessageDetailView;
import com.tallevio.user.ProfilePublicActivity;
import com.tallevio.user.PublicUser;

/**
 * A presenter for the confirm step of the compose screen: it shows the message as it will be sent,
 * and its action button sends it.
 */
public class MessageDetailPresenter implements MessageDetailListener {

	private final ShareView composer;
	private final MessageDetailView view;
	private final Activity activity;

	public MessageDetailPresenter(ShareView composer, MessageDetailView view) {
		this.composer = composer;
		this.view = view;
		// The activity is taken from the composer once and reused for formatting, string lookup
		// and starting profile screens.
		this.activity = composer.getActivity();

		this.view.setUXListener(this);
	}

	/**
	 * Before the message is loaded, the send button stays hidden until bindMessage.
	 */
	public void start() {
		if (composer.getMessage() != null) {
			bindMessage();
		} else {
			view.setMessageActionButtonVisibility(View.GONE);
		}
	}

	public void bindMessage() {
		// Requires a message: getMessage is used without a null check here, unlike in the click
		// handlers.
		Message message = composer.getMessage();

		view.setSender(message.getSender());
		view.setMessenger(message.getMessenger());
		view.setRecipient(message.getRecipient());
		view.setBody(message.getFormattedBody(activity, false));
		view.showConfirmedStatus();
		view.setTimestamp(message.getCreatedAt());
		view.setupMessageHeader(null);
		view.setMessageActionButtonText(activity.getText(R.string.send));
		view.setMessageActionButtonVisibility(View.VISIBLE);
	}

	@Override
	public void onActionClicked() {
		composer.send();
	}

	@Override
	public void onSenderClicked() {
		Message message = composer.getMessage();
		// Clicks can arrive before any message exists, so each handler checks before opening a
		// profile.
		if (message != null) {
			openProfile(message.getSender());
		}
	}

	@Override
	public void onMessengerClicked() {
		Message message = composer.getMessage();
		if (message != null) {
			openProfile(message.getMessenger());
		}
	}

	@Override
	public void onRecipientClicked() {
		Message message = composer.getMessage();
		if (message != null) {
			openProfile(message.getRecipient());
		}
	}

	private void openProfile(PublicUser user) {
		// A party missing from the message makes its click do nothing.
		if (user != null) {
			activity.startActivity(ProfilePublicActivity.createIntent(activity, user.getObjectId()));
		}
	}
}
