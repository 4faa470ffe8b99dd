/*
 * Mutable holder reporting whether a selfie saved, failed on network, or errored.
 */
package com.tallevio.user;

public class SelfieResult {
    public boolean saved;

    public boolean networkFailure;

    public Exception error;
}
