/*
 * Receives a progress maximum and a current progress value.
 */
package com.tallevio.user;

public interface ProgressListener {
    void setProgressMax(int max);
    void setProgress(int value);
}
