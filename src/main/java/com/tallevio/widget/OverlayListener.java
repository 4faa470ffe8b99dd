package com.tallevio.widget;

/**
 * Told which way the user drags a list, so overlays such as a floating menu can get out of the
 * way.
 */
public interface OverlayListener {
    /** Listener used when none is set; it ignores every call. */
    OverlayListener DEFAULT_LISTENER = new NoOpOverlayListener();

    /** The user drags the content towards its end. */
    void hideFabMenu();

    void showFabMenu();

    /** The user drags the content back towards its start. */
    void onScrollUp();
}
