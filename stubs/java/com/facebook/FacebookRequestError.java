// Stand-in for the Facebook SDK 3's FacebookRequestError, because the Facebook SDK cannot be had here.
package com.facebook;

public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
