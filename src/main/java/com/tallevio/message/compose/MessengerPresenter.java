package com.tallevio.message.compose;

import android.util.Log;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.tallevio.message.Message;
import com.tallevio.message.Messenger;
import com.tallevio.message.share.ShareView;
import com.tallevio.message.views.ChoseMessengerListener;
import com.tallevio.message.views.MessageChoseMessengerView;
import com.tallevio.user.PublicUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * A presenter for the messenger choice of the compose screen. The messengers are the users near
 * the recipient, nearest first, as the server's getMessengers finds them.
 */
public class MessengerPresenter implements ChoseMessengerListener {

	private static final String LOG_TAG = "SAPPMessengers";

	private final ShareView composer;
	private final MessageChoseMessengerView view;

	private boolean loadPending;

	public MessengerPresenter(ShareView composer, MessageChoseMessengerView view) {
		this.composer = composer;
		this.view = view;

		this.view.setChoseMessengerListener(this);
	}

	/**
	 * Needs the message's recipient. Before the message is loaded, only the progress is shown and
	 * the load waits for selectDefaultMessenger.
	 */
	public void loadMessengers() {
		view.showLoading();
		final Message message = composer.getMessage();
		if (message == null) {
			loadPending = true;
			return;
		}
		loadPending = false;
		final PublicUser recipient = message.getRecipient();
		Task.callInBackground(new Callable<List<Messenger>>() {
			@Override
			public List<Messenger> call() throws Exception {
				return findMessengers(recipient);
			}
		}).continueWith(new Continuation<List<Messenger>, Void>() {
			@Override
			public Void then(Task<List<Messenger>> task) {
				if (task.isFaulted()) {
					Exception error = task.getError();
					Log.e(LOG_TAG, "Failed to load the messengers", error);
					view.showError(error instanceof ParseException ? (ParseException) error : new ParseException(error));
				} else {
					showMessengers(task.getResult());
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Marks the message's messenger in the list once the message is loaded, and starts the load
	 * that was waiting for it.
	 */
	public void selectDefaultMessenger() {
		if (loadPending) {
			loadMessengers();
		}
		Message message = composer.getMessage();
		if (message != null) {
			view.setSelectedMessenger(message.getMessenger());
		}
	}

	private void showMessengers(List<Messenger> messengers) {
		List<PublicUser> users = new ArrayList<>();
		for (Messenger messenger : messengers) {
			users.add(messenger.user);
		}
		view.setMessengers(users, messengers);
		if (users.isEmpty()) {
			view.showEmpty();
		} else {
			view.showList();
		}
		Message message = composer.getMessage();
		if (message != null) {
			view.setSelectedMessenger(message.getMessenger());
		}
	}

	/**
	 * Runs in the background.
	 */
	private List<Messenger> findMessengers(PublicUser recipient) throws ParseException {
		List<Messenger> messengers = new ArrayList<>();
		if (recipient == null) {
			return messengers;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("recipientId", recipient.getObjectId());
		List<Map<String, Object>> rows = ParseCloud.callFunction("getMessengers", params);
		for (Map<String, Object> row : rows) {
			Messenger messenger = new Messenger();
			messenger.user = (PublicUser) row.get("user");
			messenger.distance = row.get("distance") != null ? ((Number) row.get("distance")).doubleValue() : -1;
			messenger.date = (Date) row.get("date");
			messengers.add(messenger);
		}
		return messengers;
	}

	/* ChoseMessengerListener */

	@Override
	public void onItemSelected(int position, PublicUser user) {
		composer.chooseMessenger(user);
	}

	@Override
	public void onItemUnselected(int position, PublicUser user) {
		// nothing to do, the messenger is only replaced when another one is picked
	}

	/**
	 * Let it float: the message goes without a messenger.
	 */
	@Override
	public void onLetItFloatRequested() {
		composer.clearMessenger();
	}

	/**
	 * Retry and pull to refresh.
	 */
	@Override
	public void onReloadRequested() {
		loadMessengers();
	}
}
