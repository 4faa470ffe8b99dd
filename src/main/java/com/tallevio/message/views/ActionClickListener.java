/*
 * Handles clicks on one row. It keeps the position from bind time, reads the adapter's dialog at
 * click time, and forwards both to the adapter's listener.
 */
package com.tallevio.message.views;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
	final ActionAdapter adapter;
	final int position;

	ActionClickListener(ActionAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Forward the click to the dialog listener
		this.adapter.clickListener.onClick(this.adapter.dialog, this.position);
	}
}
