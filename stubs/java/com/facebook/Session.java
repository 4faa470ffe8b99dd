// Stand-in for the Facebook SDK 3's Session, because the Facebook SDK cannot be had here.
package com.facebook;

/**
 * A Facebook session. There is no Facebook service here, so no session is ever opened and no
 * instance is ever made.
 */
public final class Session {

    private Session() {
    }

    public void closeAndClearTokenInformation() {
    }

    /**
     * Told of session state changes. No session exists, so none is ever told anything.
     */
    public interface StatusCallback {
    }
}
