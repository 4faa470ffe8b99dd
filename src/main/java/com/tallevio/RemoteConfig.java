/*
 * Static accessors for settings in the Parse remote config. Each one reads a RemoteConfigKey and
 * falls back to that key's built-in default when no value is available. fetchConfig starts a
 * background refresh, and since every getter reads the current config on each call, new values
 * appear with no further wiring. A few helpers turn seconds into milliseconds or into dates
 * relative to the current clock.
 */
package com.tallevio;

import com.parse.ParseConfig;

import java.util.Date;

public class RemoteConfig {

    public static final void fetchConfig() {
        // ConfigSyncCallback only logs errors, so after a failed fetch the getters keep returning
        // defaults or the config cached earlier.
        ParseConfig.getInBackground(new ConfigSyncCallback());
    }

    public static Date getMaxValidPositionDate() {
        // The cast to long before multiplying keeps a large seconds value from overflowing int;
        // the default 86,400 s gives the moment 24 hours ago.
        return new Date(System.currentTimeMillis() - (long) getMaxValidPositionAgeSec() * 1000L);
    }

    public static long getStatusExpirationMillis() {
        // Seconds to milliseconds: the default 2,700 s gives 2,700,000 ms.
        return (long) getMessageStatusExpirationSec() * 1000L;
    }

    public static long getStatusExpirationOffsetMillis() {
        // Returns the same value as getStatusExpirationMillis; getFutureExpirationDate adds it to
        // the current time.
        return (long) getMessageStatusExpirationSec() * 1000L;
    }

    public static long getStatusExpiryMillis() {
        // Also equal to getStatusExpirationMillis, so all three change together if the config key
        // changes.
        return (long) getMessageStatusExpirationSec() * 1000L;
    }

    public static Date getFutureExpirationDate() {
        // With the default 45 minutes this is now plus 2,700,000 ms.
        return new Date(System.currentTimeMillis() + getStatusExpirationOffsetMillis());
    }

    public static final int getFacebookFriendsRefreshMinutes() {
        // Each numeric getter here reads a key declared with an int default; a key with a string
        // default would throw from getNumericValue.
        return RemoteConfigKey.CFG_AUTO_REFRESH_FACEBOOK_FRIENDS_AFTER_MIN.getNumericValue();
    }

    public static final int getPhoneFriendsRefreshMinutes() {
        return RemoteConfigKey.CFG_AUTO_REFRESH_PHONE_FRIENDS_AFTER_MIN.getNumericValue();
    }

    public static final int getTrackingActiveFastestIntervalSec() {
        return RemoteConfigKey.CFG_TRACKING_AC_FASTEST_INTERVAL_SEC.getNumericValue();
    }

    public static final int getTrackingActiveIntervalSec() {
        return RemoteConfigKey.CFG_TRACKING_AC_INTERVAL_SEC.getNumericValue();
    }

    public static final int getTrackingActiveSmallestDisplacementMeters() {
        return RemoteConfigKey.CFG_TRACKING_AC_SMALLEST_DISPLACEMENT_METERS.getNumericValue();
    }

    public static final int getTrackingBackgroundFastestIntervalSec() {
        return RemoteConfigKey.CFG_TRACKING_BG_FASTEST_INTERVAL_SEC.getNumericValue();
    }

    public static final int getTrackingBackgroundIntervalSec() {
        return RemoteConfigKey.CFG_TRACKING_BG_INTERVAL_SEC.getNumericValue();
    }

    public static final int getTrackingBackgroundSmallestDisplacementMeters() {
        return RemoteConfigKey.CFG_TRACKING_BG_SMALLEST_DISPLACEMENT_METERS.getNumericValue();
    }

    public static final int getTrackingOneShotFastestIntervalSec() {
        return RemoteConfigKey.CFG_TRACKING_OS_FASTEST_INTERVAL_SEC.getNumericValue();
    }

    public static final int getTrackingOneShotForcedAfterNoPositionSec() {
        return RemoteConfigKey.CFG_TRACKING_OS_FORCED_AFTER_NO_POSITION_FOR_SEC.getNumericValue();
    }

    public static final int getTrackingOneShotIntervalSec() {
        return RemoteConfigKey.CFG_TRACKING_OS_INTERVAL_SEC.getNumericValue();
    }

    public static final int getTrackingOneShotSmallestDisplacementMeters() {
        return RemoteConfigKey.CFG_TRACKING_OS_SMALLEST_DISPLACEMENT_METERS.getNumericValue();
    }

    public static final String getWebsiteUrl() {
        // Each string getter reads a key declared with a string default and returns that default
        // when the config has no value.
        return RemoteConfigKey.CFG_WEBSITE_URL.getStringValue();
    }

    public static final String getContactSupportEmail() {
        return RemoteConfigKey.CFG_CONTACT_SUPPORT_EMAIL.getStringValue();
    }

    public static final String getTermsOfServiceUrl() {
        return RemoteConfigKey.CFG_TERMS_OF_SERVICE_URL.getStringValue();
    }

    public static final int getMaxProfileImageSizePx() {
        return RemoteConfigKey.CFG_MAX_PROFILE_IMAGE_SIZE_PX.getNumericValue();
    }

    public static final int getMaxValidPositionAgeSec() {
        return RemoteConfigKey.CFG_MAX_VALID_POSITION_AGE_SEC.getNumericValue();
    }

    public static final int getMessageStatusExpirationSec() {
        return RemoteConfigKey.CFG_MESSAGE_STATUS_EXPIRATION_SEC.getNumericValue();
    }

    public static final int getMissionMapLocationUpdateIntervalSec() {
        return RemoteConfigKey.CFG_MISSION_MAP_LOCATION_UPDATE_INTERVAL_SEC.getNumericValue();
    }

}
