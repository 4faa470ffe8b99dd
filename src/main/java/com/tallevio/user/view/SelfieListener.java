/*
 * Callbacks for when a prepared selfie becomes ready or is discarded.
 */
package com.tallevio.user.view;

public interface SelfieListener {
    void onSelfieReady();
    void onSelfieDiscarded();
}
