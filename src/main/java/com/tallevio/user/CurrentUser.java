package com.tallevio.user;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.tallevio.mission.MissionState;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The logged-in user: a wrapper around the ParseUser (class _User) that reads and writes its
 * columns. The public part of the profile lives in the PublicUser the user points to, which the
 * server keeps in step with the user's public columns.
 */
public class CurrentUser {

    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_LAST_NAME = "lastName";
    private static final String KEY_LIKES = "likes";
    private static final String KEY_TERMS_OF_SERVICE_ACCEPTED = "termsOfServiceAccepted";
    private static final String KEY_NEW_USER = "newUser";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_ACCOUNT_TYPE = "accountType";
    private static final String KEY_PHONE_NUMBER = "phoneNumber";
    private static final String KEY_PHONE_VERIFIED = "phoneVerified";
    private static final String KEY_SELFIE = "selfie";
    private static final String KEY_PUBLIC_USER = "publicUser";
    private static final String KEY_FACEBOOK_ID = "facebookId";
    private static final String KEY_FACEBOOK_NAME = "facebookName";
    private static final String KEY_FACEBOOK_EMAIL = "facebookEmail";
    private static final String KEY_TRACKING_DISABLED = "trackingDisabled";
    private static final String KEY_LAST_LOCATION = "lastLocation";
    private static final String KEY_LAST_LOCATION_ACCURACY = "lastLocationAccuracy";
    private static final String KEY_LAST_LOCATION_AT = "lastLocationAt";
    static final String KEY_ACTIVE_INSTALLATION_ID = "activeInstallationId";

    /**
     * @return the logged-in user, or null when nobody is logged in
     */
    public static CurrentUser get() {
        ParseUser user = ParseUser.getCurrentUser();
        return user != null ? new CurrentUser(user) : null;
    }

    /**
     * Logs the user out of this device; the installation no longer belongs to the user.
     */
    public static void logOut(Context context) {
        // Logged out first, so the installation's save doesn't carry the session that the log-out
        // revokes meanwhile.
        ParseUser.logOut();
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.remove("user");
        installation.saveInBackground();
    }

    private final ParseUser user;

    /**
     * A new user, not yet signed up.
     */
    public CurrentUser() {
        this(new ParseUser());
    }

    CurrentUser(ParseUser user) {
        this.user = user;
    }

    public ParseUser getParseUser() {
        return user;
    }

    public String getId() {
        return user.getObjectId();
    }

    public String getSessionToken() {
        return user.getSessionToken();
    }

    /**
     * False until the user's data has been loaded.
     */
    public boolean isReady() {
        return user.isDataAvailable();
    }

    // ================================ Onboarding ================================ //

    /**
     * Signed up: the sign-up (or confirm) form was submitted. An account made by a Facebook login
     * is a new user until then.
     */
    public boolean isSignedUp() {
        return !user.getBoolean(KEY_NEW_USER);
    }

    public void setNewUser(boolean newUser) {
        user.put(KEY_NEW_USER, newUser);
    }

    /**
     * Phone verified: set by the server once the texted code was entered.
     */
    public boolean isPhoneVerified() {
        return user.getBoolean(KEY_PHONE_VERIFIED);
    }

    /**
     * Has a selfie.
     */
    public boolean hasSelfie() {
        return getSelfieFile() != null;
    }

    /**
     * Signed up, phone verified and has a selfie: the same three steps DispatchActivity routes on.
     */
    public boolean isRegistrationComplete() {
        return isSignedUp() && isPhoneVerified() && hasSelfie();
    }

    // ================================ Profile ================================ //

    public String getEmail() {
        return user.getEmail();
    }

    /**
     * The email Facebook gave for the user, for an account that has none of its own.
     */
    public String getAlternativeEmail() {
        return user.getString(KEY_FACEBOOK_EMAIL);
    }

    public String getFirstName() {
        return user.getString(KEY_FIRST_NAME);
    }

    public void setFirstName(String firstName) {
        user.put(KEY_FIRST_NAME, firstName);
    }

    public String getLastName() {
        return user.getString(KEY_LAST_NAME);
    }

    public void setLastName(String lastName) {
        user.put(KEY_LAST_NAME, lastName);
    }

    public String getDisplayName() {
        String firstName = getFirstName();
        String lastName = getLastName();
        return ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
    }

    public List<String> getLikes() {
        return user.getList(KEY_LIKES);
    }

    public void setLikes(List<String> likes) {
        user.put(KEY_LIKES, likes);
    }

    public boolean isTermsOfServiceAccepted() {
        return user.getBoolean(KEY_TERMS_OF_SERVICE_ACCEPTED);
    }

    public void setTermsOfServiceAccepted(boolean accepted) {
        user.put(KEY_TERMS_OF_SERVICE_ACCEPTED, accepted);
    }

    /**
     * @return null when the user has none
     */
    public Locale getLocale() {
        String tag = user.getString(KEY_LOCALE);
        return TextUtils.isEmpty(tag) ? null : Locale.forLanguageTag(tag);
    }

    public void setLocale(Locale locale) {
        user.put(KEY_LOCALE, locale.toLanguageTag());
    }

    public ParseFile getSelfieFile() {
        return user.getParseFile(KEY_SELFIE);
    }

    public void setSelfie(ParseFile selfie) {
        user.put(KEY_SELFIE, selfie);
    }

    /**
     * @return the stored number (E.164), or null when there is none
     */
    public Phonenumber.PhoneNumber getPhoneNumber() {
        String number = user.getString(KEY_PHONE_NUMBER);
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        try {
            return PhoneNumberUtil.getInstance().parse(number, null);
        } catch (NumberParseException e) {
            return null;
        }
    }

    /**
     * Stores the number in E.164 form. The server marks a changed number as not verified.
     */
    public void setPhoneNumber(Phonenumber.PhoneNumber phoneNumber) {
        user.put(KEY_PHONE_NUMBER, PhoneNumberUtil.getInstance().format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164));
    }

    /**
     * @return the user's PublicUser, or null before the server has made it
     */
    public PublicUser getPublicUser() {
        return (PublicUser) user.getParseObject(KEY_PUBLIC_USER);
    }

    /**
     * True when the PublicUser exists and its data has been loaded.
     */
    public boolean hasPublicUser() {
        PublicUser publicUser = getPublicUser();
        return publicUser != null && publicUser.isDataAvailable();
    }

    // ================================ Account ================================ //

    public AccountType getAccountType() {
        return AccountType.fromValue(user.getString(KEY_ACCOUNT_TYPE));
    }

    public void setAccountType(AccountType accountType) {
        user.put(KEY_ACCOUNT_TYPE, accountType.getValue());
    }

    public boolean isFacebookLinked() {
        return ParseFacebookUtils.isLinked(user);
    }

    /**
     * The account was made by a Facebook login, so it has no email or password of its own.
     */
    public boolean isEmailFromFacebook() {
        return AccountType.facebook == getAccountType();
    }

    public boolean canChangePassword() {
        return !isEmailFromFacebook();
    }

    public String getFacebookId() {
        return user.getString(KEY_FACEBOOK_ID);
    }

    public String getFacebookName() {
        return user.getString(KEY_FACEBOOK_NAME);
    }

    void setFacebookData(String facebookId, String facebookName) {
        putOrRemove(KEY_FACEBOOK_ID, facebookId);
        putOrRemove(KEY_FACEBOOK_NAME, facebookName);
    }

    private void putOrRemove(String key, String value) {
        if (value != null) {
            user.put(key, value);
        } else {
            user.remove(key);
        }
    }

    // ================================ Device ================================ //

    public void setTrackingDisabled(boolean disabled) {
        user.put(KEY_TRACKING_DISABLED, disabled);
    }

    public void setLastLocation(Location location) {
        user.put(KEY_LAST_LOCATION, new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
        if (location.hasAccuracy()) {
            user.put(KEY_LAST_LOCATION_ACCURACY, location.getAccuracy());
        }
        user.put(KEY_LAST_LOCATION_AT, new Date(location.getTime()));
    }

    /**
     * Same test as MissionState.isInMission, which DispatchActivity routes on.
     */
    public boolean isOnMission(Context context) {
        return MissionState.isMissionActive(context);
    }

    String getActiveInstallationId() {
        return user.getString(KEY_ACTIVE_INSTALLATION_ID);
    }
}
