/*
 * Shows a list of action labels as rows of a RecyclerView inside a dialog. A tap on a row is
 * passed to a DialogInterface.OnClickListener, together with the row position and the dialog that
 * was given to setDialog.
 */
package com.tallevio.message.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevio.android.R;

class ActionAdapter extends RecyclerView.Adapter<ActionViewHolder> {
	private final LayoutInflater inflater;
	private final String[] actions;
	/**
	 * Left package-visible so that ActionClickListener can call it, passing the row position as
	 * the "which" argument.
	 */
	final DialogInterface.OnClickListener clickListener;
	/**
	 * Stays null until setDialog is called, so a click before that passes a null dialog to the
	 * listener.
	 */
	Dialog dialog;

	public ActionAdapter(final Context context, final String[] actions, final DialogInterface.OnClickListener clickListener) {
		this.inflater = LayoutInflater.from(context);
		this.actions = actions;
		this.clickListener = clickListener;
	}

	/**
	 * Stores the current dialog
	 * @param dialog the current dialog where the rows are displayed
	 */
	public void setDialog(final Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public ActionViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return new ActionViewHolder(
			this.inflater.inflate(
				R.layout.item_message_action,
				parent, false));
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public void onBindViewHolder(ActionViewHolder holder, int position) {
		holder.titleView.setText(this.actions[position]);

		// Hide the bottom divider on the last row
		holder.dividerView.setVisibility(position < this.actions.length - 1 ? View.VISIBLE : View.GONE);
		
		// Bind the click listener
		holder.itemView.setOnClickListener(new ActionClickListener(this, position));
	}

	@Override
	public int getItemCount() {
		return this.actions.length;
	}

}
