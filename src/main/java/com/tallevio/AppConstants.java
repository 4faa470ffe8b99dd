/*
 * Static app-wide values: the Facebook permission names to request, plus OS, maker and model
 * strings, each formatted as "value (detail)" from Build fields when the class loads.
 */
package com.tallevio;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class AppConstants {
    public final static List<String> facebookPermissions = Arrays.asList(
            "email", "public_profile", "user_friends");

    public final static String osVersion = String.format("%s (%d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    public final static Object deviceMaker = String.format("%s (%s)", Build.MANUFACTURER,
            Build.BRAND);
    public final static Object deviceModel = String.format("%s (%s)",
            Build.MODEL, Build.DEVICE);
}
