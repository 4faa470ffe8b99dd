// Stand-in for Parse's ParseCrashReporting, because it and its crash service cannot be had here.
package com.parse;

import android.content.Context;

/**
 * There is no crash service, so crash reporting is never turned on.
 */
public final class ParseCrashReporting {

    private ParseCrashReporting() {
    }

    public static void enable(Context context) {
    }
}
