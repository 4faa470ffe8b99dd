/*
 * Connects LoaderManager to a MessageLoadCallback. It creates a MessageLoader for the message id
 * passed in the argument bundle, then sends the finished result to session error handling, to a
 * ready message or to a failure.
 */
package com.tallevio.mission;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import com.tallevio.user.SessionHelper;

class MessageLoaderCallbacks implements LoaderManager.LoaderCallbacks<MessageLoadResult> {

	private final Context context;
	private final MessageLoadCallback callback;

	MessageLoaderCallbacks(final Context context,
			final MessageLoadCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public Loader<MessageLoadResult> onCreateLoader(int id, Bundle bundle) {
		// The bundle must carry the id under the key messageId; a null bundle would throw here.
		final String messageId = bundle.getString("messageId");
		return new MessageLoader(context, messageId);
	}

	@Override
	public void onLoadFinished(Loader<MessageLoadResult> loader,
			MessageLoadResult result) {
		// Session errors are checked first, so they take precedence over a message that loaded
		// from the cache.
		if (SessionHelper.isSessionError(result.error)) {
			SessionHelper.handleSessionError(context);
		} else if (result.loaded) {
			callback.onMessageReady(result.message, result.fromNetwork);
		} else {
			callback.onFailure(result.error);
		}
	}

	@Override
	public void onLoaderReset(Loader<MessageLoadResult> loader) {
	}

}
