/*
 * Calls the getFloatingMessages cloud function once per load and turns each returned row into
 * entries of two parallel lists in LoadResult: the bare Message, and a LocatedMessage that carries
 * it with its distance and date. ResultLoader keeps the result, so a restarted screen gets it
 * again without another cloud call.
 */
package com.tallevio.message;

import android.content.Context;
import android.util.Log;

import com.parse.ParseCloud;
import com.parse.ParseException;
import com.tallevio.ResultLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the floating messages whose recipient is near the user, nearest first, as the server's
 * getFloatingMessages finds them, each with the recipient's distance.
 */
class FloatingMessagesLoader extends ResultLoader<LoadResult> {


    FloatingMessagesLoader(Context context) {
        super(context);
    }

    @Override
    public LoadResult loadInBackground() {
        LoadResult loadResult = new LoadResult();
        loadResult.messages = new ArrayList<>();
        loadResult.locations = new ArrayList<>();
        try {
            List<Map<String, Object>> rows = ParseCloud.callFunction("getFloatingMessages", new HashMap<String, Object>());
            for (Map<String, Object> row : rows) {
                LocatedMessage located = new LocatedMessage();
                located.message = (Message) row.get("message");
                // A row without a distance gets -1 instead of failing; it still adds an entry to
                // both lists at the same index.
                located.distance = row.get("distance") != null ? ((Number) row.get("distance")).doubleValue() : -1;
                located.date = (Date) row.get("date");
                loadResult.messages.add(located.message);
                loadResult.locations.add(located);
            }
        } catch (ParseException e) {
            Log.e("SAPPFloating", String.format("Failed to get floating messages: [%d] %s", e.getCode(), e.getMessage()), e);
            // The call throws before any row is read, so a failed load leaves both lists empty but
            // not null, and readers can check error and still iterate.
            loadResult.error = e;
        }
        return loadResult;
    }
}
