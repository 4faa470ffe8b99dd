/*
 * Formats a millisecond duration as zero-padded minutes and seconds. Negative input is clamped to
 * zero, giving "00:00".
 */
package com.tallevio.mission;

import android.content.Context;

public class MissionTimeFormatter {

    public static CharSequence formatRemainingTime(Context context, long remainingTimeMillis) {
        if (remainingTimeMillis <= 0) remainingTimeMillis = 0;

        int minutes = (int) (remainingTimeMillis / (60.0 * 1000.0));
        // Example: 125500 ms gives minutes = 2, then (125500 - 120000) / 1000 = 5.5, truncated to
        // 5, so "02:05". Minutes are not capped, so 3600000 ms gives "60:00".
        int seconds = (int) ((remainingTimeMillis - (minutes * 60L * 1000L)) / 1000.0);
        return String.format("%02d:%02d", minutes, seconds);
    }

}
