package com.tallevio.widget;

/**
 * Wraps a single settle(0) call on the given helper so it can be posted.
 */
class DragSettleRunnable implements Runnable {
    final DragHelper dragHelper;

    DragSettleRunnable(DragHelper helper) {
        this.dragHelper = helper;
    }

    @Override public void run() {
        dragHelper.settle(0);
    }

}
