/*
 * Remote config keys, each pairing a Parse config name with a default that also fixes its kind. A
 * constant built with a string default can only be read as a string, and one built with an int
 * only as a number. Both getters read the current ParseConfig on every call, so values change once
 * a fetch updates the cache.
 */
package com.tallevio;

import com.parse.ParseConfig;

enum RemoteConfigKey {

    /* Automatic refresh of friends lists */
    CFG_AUTO_REFRESH_FACEBOOK_FRIENDS_AFTER_MIN("androidAutoRefreshFacebookFriendsAfterMin", 24 * 60),
    CFG_AUTO_REFRESH_PHONE_FRIENDS_AFTER_MIN("androidAutoRefreshPhoneFriendsAfterMin", 24 * 60),

    /* Tracking */

    /* Settings for location updates during an active tracking session */
    CFG_TRACKING_AC_FASTEST_INTERVAL_SEC("androidTrackingActiveFastestIntervalSec", 30),
    /**
     * Values are in seconds: 5 * 60 is five minutes, while the fastest interval above allows
     * updates every 30 seconds.
     */
    CFG_TRACKING_AC_INTERVAL_SEC("androidTrackingActiveIntervalSec", 5 * 60),
    CFG_TRACKING_AC_SMALLEST_DISPLACEMENT_METERS("androidTrackingActiveSmallestDisplacementMeters", 5),

    /* Settings for location updates for background tracking */
    CFG_TRACKING_BG_FASTEST_INTERVAL_SEC("androidTrackingBackgroundFastestIntervalSec", 5 * 60),
    CFG_TRACKING_BG_INTERVAL_SEC("androidTrackingBackgroundIntervalSec", 30 * 60),
    CFG_TRACKING_BG_SMALLEST_DISPLACEMENT_METERS("androidTrackingBackgroundSmallestDisplacementMeters", 50),

    /* Settings for a single location request. */
    CFG_TRACKING_OS_FASTEST_INTERVAL_SEC("androidTrackingOneShotFastestIntervalSec", 10),
    /**
     * 4 * 60 * 60 is 14,400 seconds, four hours.
     */
    CFG_TRACKING_OS_FORCED_AFTER_NO_POSITION_FOR_SEC("androidTrackingOneShotForcedAfterNoPositionForSec", 4 * 60 * 60),
    CFG_TRACKING_OS_INTERVAL_SEC("androidTrackingOneShotIntervalSec", 60),
    CFG_TRACKING_OS_SMALLEST_DISPLACEMENT_METERS("androidTrackingOneShotSmallestDisplacementMeters", 0),

    /* Website and support contact */
    CFG_WEBSITE_URL("appWebsiteURL", "http://app.example/"),
    CFG_CONTACT_SUPPORT_EMAIL("contactSupportEmail", "info@app.example"),
    CFG_MAX_FLOATING_MESSAGE_DISTANCE_KM("maxFloatingMessageDistanceKilometers", 5),
    CFG_MAX_MESSENGER_DISTANCE_KM("maxMessengerDistanceKilometers", 10),
    CFG_MAX_PROFILE_IMAGE_SIZE_PX("maxProfileImageSizePixels", 640),
    CFG_MAX_RECIPIENT_POSITION_AGE_SEC("maxRecipientPositionAgeSeconds", 60),
    CFG_MAX_RECIPIENT_POSITION_DELTA_METERS("maxRecipientPositionDeltaMeters", 50),
    /**
     * 24 * 60 * 60 is 86,400 seconds, one day, which RemoteConfig.getMaxValidPositionDate
     * subtracts from the current time.
     */
    CFG_MAX_VALID_POSITION_AGE_SEC("maxValidPositionAgeSeconds", 24 * 60 * 60),
    /**
     * 45 * 60 is 2,700 seconds, which RemoteConfig converts to milliseconds for status expiry.
     */
    CFG_MESSAGE_STATUS_EXPIRATION_SEC("messageStatusExpirationSeconds", 45 * 60),
    CFG_MISSION_MAP_LOCATION_UPDATE_INTERVAL_SEC("missionMapLocationUpdateIntervalSeconds", 60),
    CFG_NOTIFICATION_HISTORY_DAYS("notificationHistoryDays", 14),
    CFG_TERMS_OF_SERVICE_URL("termsOfServiceURL", "http://app.example/termsandconditions.html");

    private final String key;
    private final String defaultString;
    /**
     * Integer rather than int, so null can mark a string-typed key; getNumericValue depends on
     * that check.
     */
    private final Integer defaultNumber;

    RemoteConfigKey(String key, String defaultString) {
        this.key = key;
        this.defaultString = defaultString;
        this.defaultNumber = null;
    }

    /**
     * The compiler picks this constructor for int arguments such as 24 * 60, leaving defaultString
     * null.
     */
    RemoteConfigKey(String key, int defaultNumber) {
        this.key = key;
        this.defaultString = null;
        this.defaultNumber = defaultNumber;
    }

    final String getStringValue() {
        // Reading a numeric key as a string throws instead of returning null.
        if (defaultString == null) {
            throw new RuntimeException(String.format("Config %s is not a string configuration", key));
        }

        final ParseConfig config = ParseConfig.getCurrentConfig();
        // With no current config the default is used; otherwise Parse returns the default when the
        // key is missing.
        return (config != null) ? config.getString(key, defaultString) : defaultString;
    }

    final int getNumericValue() {
        if (defaultNumber == null) {
            throw new RuntimeException(String.format("Config %s is not a numeric configuration", key));
        }

        final ParseConfig config = ParseConfig.getCurrentConfig();
        // defaultNumber is auto-unboxed here, and the null check above keeps that from failing.
        return (config != null) ? config.getInt(key, defaultNumber) : defaultNumber;
    }

}
