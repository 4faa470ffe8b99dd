package com.tallevio.widget;

/**
 * Wraps a single settle(STATE_IDLE) call on the given helper so it can be posted.
 */
class DragSettleRunnable implements Runnable {
    final DragHelper dragHelper;

    DragSettleRunnable(DragHelper helper) {
        this.dragHelper = helper;
    }

    @Override public void run() {
        dragHelper.settle(DragHelper.STATE_IDLE);
    }

}
