/*
 * Holds the title and bottom divider views of one action row. They are looked up once, when the
 * row is inflated, so ActionAdapter can set the text and divider visibility on each bind without
 * searching again.
 */
package com.tallevio.message.views;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

class ActionViewHolder extends RecyclerView.ViewHolder {
	final TextView titleView;
	final View dividerView;

	public ActionViewHolder(final View itemView) {
		super(itemView);

		// Reference the views
		this.titleView = (TextView)itemView.findViewById(R.id.txtAction);
		this.dividerView = itemView.findViewById(R.id.dividerBottom);

		// Set fonts directly to views
		FontLoader.applyFont(this.titleView, FontFace.POPPED, Typeface.NORMAL);
	}

}
