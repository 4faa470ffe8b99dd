/*
 * Loads one notification by id on a background thread, first from the Parse query cache and then
 * from the network. It keeps the last result, so a restarted loader can hand it back without
 * querying again. Every delivery goes through setResult, which drops results after reset and
 * passes them on only while the loader is started.
 */
package com.tallevio.notification;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.parse.ParseException;
import com.parse.ParseQuery;

/**
 * {@link AsyncTaskLoader} implementation for loading notifications.
 */
class SingleNotificationLoader extends AsyncTaskLoader<LoadResult> {

    final String notificationId;

    private LoadResult result;

    public SingleNotificationLoader(Context context, String notificationId) {
        super(context);
        this.notificationId = notificationId;
    }

    /* AsyncTaskLoader implementation */

    @Override
    public void deliverResult(LoadResult result) {
        // Routed through setResult so the result is also stored for redelivery.
        setResult(result);
    }

    @Override
    public LoadResult loadInBackground() {
        return loadNotification();
    }

    @Override
    protected void onStartLoading() {
        // Redelivers the stored result at once, then reloads only if content changed or nothing
        // has been stored yet.
        if (result != null) {
            setResult(result);
        }
        boolean changed = takeContentChanged();
        if(changed || result == null) {
            forceLoad();
        }
    }

    /* Public API */

    public LoadResult loadNotification() {
        final String id = this.notificationId;
        LoadResult result = new LoadResult();

        final ParseQuery<ParseNotification> query = ParseNotification.createQuery();

        // Attempts to check the cache first
        try {
            // A cache miss only logs; the network attempt below runs either way.
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ONLY);
            result.notification = query.get(id);
            result.loaded = true;
            result.fromNetwork = false;
        } catch (ParseException e) {
            Log.d("SAPPMission", "Cache MISS on notification " + id);
        }

        // Attempts to load from network - this will refresh data
        try {
            // A network success overwrites the cached notification and marks the result as coming
            // from the network.
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            result.notification = query.get(this.notificationId);
            result.loaded = true;
            result.fromNetwork = true;
        } catch (ParseException e) {
            // On network failure the error is recorded, but any cached notification and its loaded
            // flag stay; for example, a cache hit followed by a network failure gives a loaded,
            // non-network result that also carries the error.
            result.error = e;

            Log.e("SAPPMission", String.format("Failed to obtain notification %s: [%d] %s", id, e.getCode(), e.getMessage()), e);

            if(result.notification != null) {
                Log.d("SAPPMission", "Cache HIT on notification " + id);
            }
        }

        return result;
    }

    /* Utils */

    public void setResult(LoadResult result) {
        // A reset loader ignores late results; a stopped one stores the result without delivering
        // it.
        if(!isReset()) {
            this.result = result;

            if(isStarted()) {
                super.deliverResult(result);
            }
        }
    }

    public boolean hasNoResult() {
        return result == null;
    }
}
