/*
 * Persists two boolean dialog flags in one private shared-preferences file; getInstance wraps the
 * application context in a new object on every call, so all instances read and write the same
 * stored values.
 */
package com.tallevio;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * App preferences kept in shared preferences (for example confirmDismissMission)
 */
public class AppPreferences {
    private static final String confirmDismissMissionKey = "showDialogConfirmDismissMission";
    private static final String showDialogDNDKey = "showDialogDND";

    public static final AppPreferences getInstance(Context context) {
        return new AppPreferences(context.getApplicationContext());
    }

    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("TalleVioPrefs", Context.MODE_PRIVATE);
    }

    public void setConfirmDismissMission(boolean confirm) {
        // commit writes synchronously, so the flag is stored before this returns.
        prefs.edit().putBoolean(confirmDismissMissionKey, confirm).commit();
    }

    public boolean isConfirmDismissMission() {
        // Defaults to true, so the confirmation shows until it is set to false.
        return prefs.getBoolean(confirmDismissMissionKey, true);
    }

    public void setShowDndDialog(boolean show) {
        prefs.edit().putBoolean(showDialogDNDKey, show).commit();
    }

    public boolean isShowDndDialog() {
        return prefs.getBoolean(showDialogDNDKey, true);
    }
}
