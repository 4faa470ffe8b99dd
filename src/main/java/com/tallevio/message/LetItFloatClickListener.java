/*
 * Forwards a tap on an action row to the adapter's listener, read at click time so it reflects the
 * latest setter call.
 */
package com.tallevio.message;

import android.view.View;

class LetItFloatClickListener implements View.OnClickListener {
    final LetItFloatAdapter adapter;

    LetItFloatClickListener(final LetItFloatAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        LetItFloatListener listener = adapter.listener;
        listener.onLetItFloat();
    }
}
