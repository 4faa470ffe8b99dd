/*
 * Empty OverlayListener whose three methods do nothing, serving as the interface's
 * DEFAULT_LISTENER.
 */
package com.tallevio.widget;

class NoOpOverlayListener implements OverlayListener {

    @Override
    public void hideFabMenu() {
    }

    @Override
    public void showFabMenu() {
    }

    @Override
    public void onScrollUp() {
    }
}
