// Stand-in for the Facebook SDK 3's Response, because the Facebook SDK cannot be had here.
package com.facebook;

public final class Response {

    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
