/*
 * Loads one message by id on a background thread, first from the Parse local cache and then from
 * the network, and keeps the last result so a restarted loader can deliver it again.
 * loadInBackground runs loadMessage. deliverResult and onStartLoading both go through
 * deliverLoadResult, which stores the result and passes it on only while the loader is started.
 */
package com.tallevio.mission;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseQuery.CachePolicy;
import com.tallevio.message.Message;

class MessageLoader extends AsyncTaskLoader<MessageLoadResult> {

	final String messageId;
	private MessageLoadResult result;

	public MessageLoader(final Context context, final String messageId) {
		super(context);
		this.messageId = messageId;
	}

	@Override
	public void deliverResult(MessageLoadResult result) {
		deliverLoadResult(result);
	}

	@Override
	public MessageLoadResult loadInBackground() {
		return loadMessage();
	}

	/**
	 * The network query runs even after a cache hit. If it then fails, error is set, but loaded
	 * stays true and fromNetwork stays false, so the callbacks still report the cached message.
	 */
	public MessageLoadResult loadMessage() {
		final MessageLoadResult loadResult = new MessageLoadResult();

		final ParseQuery<Message> query = Message.createQuery();
		try {
			query.setCachePolicy(CachePolicy.CACHE_ONLY);
			loadResult.message = query.get(messageId);
			loadResult.loaded = true;
			loadResult.fromNetwork = false;
		} catch (ParseException e) {
			// log at debug level
			Log.d("SAPPMission", "Cache MISS on message " + messageId);
		}

		try {
			query.setCachePolicy(CachePolicy.NETWORK_ONLY);
			loadResult.message = query.get(messageId);
			loadResult.loaded = true;
			loadResult.fromNetwork = true;
		} catch (ParseException pe) {
			loadResult.error = pe;
			Log.e("SAPPMission", String.format(
					"Failed to obtain message %s: [%d] %s", messageId,
					pe.getCode(), pe.getMessage()), pe);
			// message can be non-null here only when the cache query succeeded, because a failed
			// get throws before it assigns anything.
			if (loadResult.message != null) {
				// log at debug level
				Log.d("SAPPMission", "Cache HIT on message " + messageId);
			}
		}
		return loadResult;
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverLoadResult(result);
		}
		// Reloads only when the content changed or nothing has loaded yet. A stored result is
		// delivered first, so it shows at once even when a reload follows.
		if (takeContentChanged() || result == null) {
			forceLoad();
		}
	}

	public void deliverLoadResult(MessageLoadResult result) {
		// Once the loader is reset, late results are dropped rather than stored.
		if (isReset()) {
			return;
		}
		this.result = result;
		if (isStarted()) {
			super.deliverResult(result);
		}
	}

	public boolean isResultMissing() {
		return result == null;
	}
}
