package com.tallevio.message.compose;

import android.app.Activity;

import com.tallevio.message.Message;
import com.tallevio.message.share.ShareView;
import com.tallevio.message.views.MessageWriteView;
import com.tallevio.message.views.MessageWriteListener;

/**
 * A presenter for the Message compose screen
 */
public class MessageWritePresenter implements MessageWriteListener {

	private final ShareView composer;
	private final MessageWriteView view;
	private final Activity activity;
	private boolean bodyNotEmpty;


	public MessageWritePresenter(ShareView composer, MessageWriteView view) {
		this.composer = composer;
		this.view = view;
		this.activity = composer.getActivity();

		this.view.setWriteListener(this);
	}


	public void start() {

		// With no message yet only the progress indicator is shown; loadMessage must be called
		// later, once a message exists.
		if (composer.getMessage() != null) {
			loadMessage();
		}
		else {
			view.showProgress();
		}

		bodyNotEmpty = hasBody();
	}

	/**
	 * Requires a non-null message, because its sender is dereferenced without a check.
	 */
	public void loadMessage() {
		Message message = composer.getMessage();

		view.setRecipientText(message.getSender().getFirstName(), composer.getRecipientFirstName());
		view.setBody(message.getBody());
		view.setUserImage(message.getSender().getProfileImage());

		view.hideProgress();
		onBodyChanged();
	}


	public void onSendClicked() {
		String body = view.getBody();

		// An empty body shows an error and hands nothing to the composer.
		if (!hasBody()) {
			view.showEmptyBodyError();
		}
		else {
			composer.submitBody(body);
		}
	}

	@Override
	public void onBodyChanged() {
		boolean nonEmpty = hasBody();
		// Send is toggled only on a change, so the first call with an empty body leaves it
		// untouched while bodyNotEmpty is still false.
		if (bodyNotEmpty != nonEmpty) {
			bodyNotEmpty = nonEmpty;
			composer.setSendEnabled(nonEmpty);
		}
	}

	@Override
	public void onCustomActionRequested() {
		composer.writeCustomAction();
	}

	public boolean hasBody() {
		return view.getBody().length() != 0;
	}

	public void saveDraft() {
		String body = view.getBody();
		composer.setBody(body);
	}
}
