/*
 * Config fetch callback that only logs a failure, with its code and message, under SAPPConfig; a
 * success needs no action here.
 */
package com.tallevio;

import android.util.Log;

import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

final class ConfigSyncCallback implements ConfigCallback {

    @Override
    public void done(ParseConfig config, ParseException e) {
        if (e != null) {
            Log.e("SAPPConfig", String.format("Error syncing config: [%d] %s", e.getCode(), e.getMessage()));
        }
    }

}
