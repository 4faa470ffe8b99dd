/*
 * When run, refreshes the messenger view's adapter, reaching it through the layout listener that
 * posted this runnable.
 */
package com.tallevio.message.views;

class MessengerRefreshRunnable implements Runnable {

    final MessengerLayoutListener listener;

    MessengerRefreshRunnable(MessengerLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.messengerView.adapter.refresh();
    }

}
