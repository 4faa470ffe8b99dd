package com.tallevio.message;

import com.tallevio.user.PublicUser;

import java.util.Date;

/**
 * Where a possible messenger is: the user's distance to the recipient, in kilometers, and when the
 * user's location was taken. A negative distance marks it as unknown.
 */
public class Messenger {
    public PublicUser user;
    public double distance;
    public Date date;
}
