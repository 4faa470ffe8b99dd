// Stand-in for the Facebook SDK 3's GraphUser, because the Facebook SDK cannot be had here.
package com.facebook.model;

/**
 * A Facebook user as the Graph API describes it. None is ever returned here.
 */
public interface GraphUser {

    String getId();

    String getName();
}
