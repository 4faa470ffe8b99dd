package com.tallevio.message.compose;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.facebook.widget.FacebookDialog;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.tallevio.BaseActivity;
import com.tallevio.PhoneUtils;
import com.tallevio.RemoteConfig;
import com.tallevio.android.R;
import com.tallevio.message.FriendsRefreshStore;
import com.tallevio.message.Message;
import com.tallevio.message.share.ShareView;
import com.tallevio.message.views.ChoseRecipientListener;
import com.tallevio.message.views.MessageChoseRecipientView;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.PublicUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

/**
 * A presenter for the recipient choice of the compose screen. The friends are the users whose
 * phone number is in the phone's contacts, as the server's getFriends matches them. The match is
 * kept on the server, in the user's "friends" relation, and is made again when the config's phone
 * refresh time has passed since the last one, or when the user asks for a refresh.
 */
public class FriendsPresenter implements ChoseRecipientListener {

	private static final String LOG_TAG = "SAPPFriends";

	private final BaseActivity activity;
	private final MessageChoseRecipientView view;
	private final ShareView composer;
	private final Context context;

	/**
	 * Object ids of the friends in do-not-disturb, from the last load.
	 */
	private final Set<String> dndUserIds = new HashSet<>();
	private boolean loading;

	public FriendsPresenter(BaseActivity activity, MessageChoseRecipientView view, ShareView composer) {
		this.activity = activity;
		this.view = view;
		this.composer = composer;
		this.context = activity.getApplicationContext();

		this.view.setChoseRecipientListener(this);
	}

	public void loadFriends() {
		load(false, true);
	}

	/**
	 * Marks the message's recipient in the list, once the message is there.
	 */
	public void markSelectedRecipient() {
		Message message = composer.getMessage();
		if (message != null) {
			view.setSelectedFriend(message.getRecipient());
		}
	}

	private void load(final boolean forceRefresh, boolean showLoading) {
		if (loading) {
			return;
		}
		loading = true;
		if (showLoading || !view.hasFriends()) {
			view.showLoading();
		}
		Task.callInBackground(new Callable<List<PublicUser>>() {
			@Override
			public List<PublicUser> call() throws Exception {
				return findFriends(forceRefresh);
			}
		}).continueWith(new Continuation<List<PublicUser>, Void>() {
			@Override
			public Void then(Task<List<PublicUser>> task) {
				loading = false;
				if (task.isFaulted()) {
					Exception error = task.getError();
					Log.e(LOG_TAG, "Failed to load the friends", error);
					view.showError(error instanceof ParseException ? (ParseException) error : null);
				} else {
					showFriends(task.getResult());
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	private void showFriends(List<PublicUser> friends) {
		List<PublicUser> users = new ArrayList<>(friends);
		dndUserIds.clear();
		for (PublicUser user : users) {
			if (user.getBoolean("trackingDisabled")) {
				dndUserIds.add(user.getObjectId());
			}
		}
		Collections.sort(users, new Comparator<PublicUser>() {
			@Override
			public int compare(PublicUser a, PublicUser b) {
				String first = a.getFirstName() != null ? a.getFirstName() : "";
				String second = b.getFirstName() != null ? b.getFirstName() : "";
				return first.compareToIgnoreCase(second);
			}
		});

		view.setFriends(users);
		if (users.isEmpty()) {
			view.showEmptyView();
		} else {
			view.showList();
		}
		CurrentUser currentUser = CurrentUser.get();
		view.updateButtons(currentUser != null && currentUser.isFacebookLinked(), view.hasFriends());
		markSelectedRecipient();
	}

	/**
	 * Runs in the background.
	 */
	private List<PublicUser> findFriends(boolean forceRefresh) throws ParseException {
		ParseUser user = CurrentUser.get().getParseUser();
		FriendsRefreshStore store = FriendsRefreshStore.getInstance(context);
		Date lastRefresh = store.getLastPhoneRefresh();
		long refreshAfterMillis = RemoteConfig.getPhoneFriendsRefreshMinutes() * 60L * 1000L;
		if (forceRefresh || lastRefresh == null || new Date().getTime() - lastRefresh.getTime() >= refreshAfterMillis) {
			refreshPhoneFriends(user);
			store.recordPhoneRefresh();
		}

		ParseRelation<PublicUser> friends = user.getRelation("friends");
		ParseQuery<PublicUser> query = friends.getQuery();
		query.setLimit(1000);
		return query.find();
	}

	/**
	 * Adds the users whose phone number is one of the contacts' to the friends relation.
	 */
	private void refreshPhoneFriends(ParseUser user) throws ParseException {
		List<String> numbers = readContactNumbers();
		if (numbers.isEmpty()) {
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("phoneNumbers", numbers);
		List<PublicUser> matches = ParseCloud.callFunction("getFriends", params);
		if (!matches.isEmpty()) {
			ParseRelation<PublicUser> friends = user.getRelation("friends");
			for (PublicUser match : matches) {
				friends.add(match);
			}
			user.save();
		}
	}

	/**
	 * The contacts' phone numbers in E.164 form. Numbers without a country code are read as
	 * numbers of the user's own country.
	 */
	private List<String> readContactNumbers() {
		Set<String> numbers = new HashSet<>();
		String region = PhoneUtils.getCurrentUserRegionCode(null);
		if (region == null) {
			region = PhoneUtils.getDeviceCountryCode(context);
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (number == null) {
					continue;
				}
				try {
					Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, region);
					numbers.add(phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
				} catch (NumberParseException e) {
					Log.d(LOG_TAG, "Skipping contact number " + number);
				}
			}
		} catch (SecurityException e) {
			Log.w(LOG_TAG, "No access to the contacts", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<>(numbers);
	}

	/* ChoseRecipientListener */

	@Override
	public void onItemSelected(int position, PublicUser user) {
		if (dndUserIds.contains(user.getObjectId())) {
			view.showDndDialog(position, user);
		} else {
			composer.chooseRecipient(user);
		}
	}

	@Override
	public void onItemUnselected(int position, PublicUser user) {
		// the selection is cleared; the message keeps its recipient until another one is picked
	}

	/**
	 * A refresh asked for by the user matches the contacts again.
	 */
	@Override
	public void onRefreshRequested(boolean showLoading) {
		load(true, showLoading);
	}

	/**
	 * Invite a friend: share a link to the app.
	 */
	@Override
	public void onInviteFriendRequested() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.inviteFriendText_url, RemoteConfig.getWebsiteUrl()));
		activity.startActivity(Intent.createChooser(intent, activity.getText(R.string.inviteAFriend)));
	}

	/**
	 * Invite a Facebook friend, through the Facebook share dialog.
	 */
	@Override
	public void onInviteFacebookFriendRequested() {
		FacebookDialog dialog = new FacebookDialog.ShareDialogBuilder(activity)
				.setLink(RemoteConfig.getWebsiteUrl())
				.build();
		composer.showFacebookDialog(dialog);
	}

	/**
	 * Link the account to Facebook.
	 */
	@Override
	public void onLinkFacebookRequested() {
		activity.linkFacebook();
	}
}
