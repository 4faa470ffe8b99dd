/*
 * Posted by PickFloatingLayoutListener, it makes the activity's adapter rebind every row, reaching
 * the activity through that listener.
 */
package com.tallevio.message;

class PickFloatingRefreshRunnable implements Runnable {
    final PickFloatingLayoutListener listener;

    PickFloatingRefreshRunnable(PickFloatingLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.adapter.notifyDataSetChanged();
    }
}
