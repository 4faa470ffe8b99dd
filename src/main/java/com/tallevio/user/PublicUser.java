package com.tallevio.user;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

/**
 * The public part of a user's profile, readable by everyone. Messages and notifications point to
 * it. Only the server writes it, mirroring the user's public columns and keeping the delivery and
 * rating statistics.
 */
@ParseClassName("PublicUser")
public class PublicUser extends ParseObject {

    private static final String KEY_FIRST_NAME = "firstName";
    private static final String KEY_PROFILE_IMAGE = "profileImage";
    private static final String KEY_LOVES = "loves";
    private static final String KEY_DELIVERY_COUNT = "deliveryCount";
    private static final String KEY_RATING = "rating";
    private static final String KEY_RATING_COUNT = "ratingCount";

    public static ParseQuery<PublicUser> query() {
        return ParseQuery.getQuery(PublicUser.class);
    }

    public String getFirstName() {
        return getString(KEY_FIRST_NAME);
    }

    public ParseFile getProfileImage() {
        return getParseFile(KEY_PROFILE_IMAGE);
    }

    public List<String> getLoves() {
        return getList(KEY_LOVES);
    }

    public int getDeliveryCount() {
        return getInt(KEY_DELIVERY_COUNT);
    }

    /**
     * @return the average rating as a fraction from 0 to 1, or -1 when nobody has rated yet
     */
    public float getAverageRating() {
        return has(KEY_RATING) ? getNumber(KEY_RATING).floatValue() : -1;
    }

    public int getRatingCount() {
        return getInt(KEY_RATING_COUNT);
    }
}
