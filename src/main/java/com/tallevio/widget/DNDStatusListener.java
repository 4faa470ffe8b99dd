package com.tallevio.widget;

/**
 * Told when the do-not-disturb switch changes.
 */
public interface DNDStatusListener {
    void onDndStatusChanged(boolean enabled);
}
