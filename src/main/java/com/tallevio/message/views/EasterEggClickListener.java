/*
 * Counts clicks on a MessageWriteView and, at fixed counts, shows a series of credit toasts using
 * that view's context.
 */
package com.tallevio.message.views;

import android.view.View;
import android.widget.Toast;

import com.tallevio.fonts.CustomToast;

class EasterEggClickListener implements View.OnClickListener
{
    final MessageWriteView writeView;
    int clickCount;

    EasterEggClickListener(MessageWriteView writeView)
    {
        this.writeView = writeView;
        this.clickCount = 0;
    }

    @Override
	public void onClick(View view) {
		// The switch reads the count before it is increased. The first toast therefore shows on
		// the 11th click, and each later one comes five clicks after the one before.
		switch (this.clickCount) {
			case 10:
				CustomToast.make(this.writeView.getContext(), "Developed by Example Studio Ltd",Toast.LENGTH_SHORT).show();
				break;
			case 15:
				CustomToast.make(this.writeView.getContext(), "Thanks to Acme Fashion and Alex Sample",Toast.LENGTH_SHORT).show();
				break;
			case 20:
				CustomToast.make(this.writeView.getContext(), "Android App by John Doe",Toast.LENGTH_SHORT).show();
				break;
			case 25:
				CustomToast.make(this.writeView.getContext(), "UI and UX Design by Mary Roe",Toast.LENGTH_SHORT).show();
				break;
			case 30:
				CustomToast.make(this.writeView.getContext(), "Backend by John Doe and Peter Smith",Toast.LENGTH_LONG).show();
				break;
			case 35:
				CustomToast.make(this.writeView.getContext(), "Project Management by Anna Brown and Mark Green",Toast.LENGTH_LONG).show();
				break;
			case 40:
				// The reset, followed by the increment below, leaves the count at 1. The toast
				// cycle then repeats every 40 clicks.
				this.clickCount = 0;
		}
		
		// Increase the count
		this.clickCount++;
    }
}
