/*
 * Bound once per row, it passes its captured data position and message to the adapter's
 * itemClickCallback, which is never null because the setter substitutes a no-op.
 */
package com.tallevio.message;

import android.view.View;

class MessageItemClickListener implements View.OnClickListener {
    final MessageListAdapter adapter;
    final int position;
    final Message message;

    MessageItemClickListener(final MessageListAdapter adapter, int position, final Message message) {
        this.adapter = adapter;
        this.position = position;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        adapter.itemClickCallback.onItemClick(position, message);
    }
}
