package com.tallevio.message;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.tallevio.RemoteConfig;
import com.tallevio.user.CurrentUser;
import com.tallevio.user.PublicUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the floating messages whose recipient's last location, not older than the config allows,
 * lies within the config's floating message distance of the user's last location. The user's own
 * messages, and those for the user, are left out.
 */
class FloatingMessagesLoader extends AsyncTaskLoader<LoadResult> {

    private LoadResult result;

    FloatingMessagesLoader(Context context) {
        super(context);
    }

    @Override
    public LoadResult loadInBackground() {
        LoadResult loadResult = new LoadResult();
        loadResult.messages = new ArrayList<>();
        loadResult.extras = new ArrayList<>();
        try {
            CurrentUser currentUser = CurrentUser.get();
            ParseUser user = currentUser.getParseUser();
            ParseGeoPoint location = user.getParseGeoPoint("lastLocation");
            if (location == null) {
                user.fetch();
                location = user.getParseGeoPoint("lastLocation");
            }
            if (location == null) {
                return loadResult;
            }

            ParseQuery<ParseUser> usersQuery = ParseUser.getQuery();
            usersQuery.whereWithinKilometers("lastLocation", location, RemoteConfig.getMaxFloatingMessageDistanceKm());
            usersQuery.whereGreaterThan("lastLocationAt", RemoteConfig.getMaxValidPositionDate());
            usersQuery.whereNotEqualTo("objectId", user.getObjectId());
            usersQuery.setLimit(1000);
            List<PublicUser> recipients = new ArrayList<>();
            Map<String, ParseUser> usersByRecipient = new HashMap<>();
            for (ParseUser nearby : usersQuery.find()) {
                PublicUser recipient = (PublicUser) nearby.getParseObject("publicUser");
                if (recipient != null) {
                    recipients.add(recipient);
                    usersByRecipient.put(recipient.getObjectId(), nearby);
                }
            }
            if (recipients.isEmpty()) {
                return loadResult;
            }

            ParseQuery<Message> query = Message.createQuery();
            query.whereEqualTo("status", MessageStatus.floating.name());
            query.whereContainedIn("recipient", recipients);
            query.whereNotEqualTo("sender", currentUser.getPublicUser());
            query.orderByDescending("createdAt");
            for (Message message : query.find()) {
                ParseUser recipientUser = usersByRecipient.get(message.getRecipient().getObjectId());
                LocatedMessage located = new LocatedMessage();
                located.message = message;
                located.distance = location.distanceInKilometersTo(recipientUser.getParseGeoPoint("lastLocation"));
                located.date = recipientUser.getDate("lastLocationAt");
                loadResult.messages.add(message);
                loadResult.extras.add(located);
            }
        } catch (ParseException e) {
            Log.e("SAPPFloating", String.format("Failed to get floating messages: [%d] %s", e.getCode(), e.getMessage()), e);
            loadResult.error = e;
        }
        return loadResult;
    }

    @Override
    public void deliverResult(LoadResult data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }
}
