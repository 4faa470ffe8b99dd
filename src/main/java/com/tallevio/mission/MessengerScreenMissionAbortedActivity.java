package com.tallevio.mission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallevio.BaseActivity;
import com.tallevio.DispatchActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.widget.GestureListener;

/**
 * Shown when a mission has been aborted
 */
public class MessengerScreenMissionAbortedActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Create an intent to start this activity
	 * @param context the context of the application or activity
	 * @param targetName the name to display, a generic text is used when empty
	 * @return an intent that can be used to start this activity
	 */
	public static Intent createIntent(Context context, String targetName) {
		Intent intent = new Intent(context, MessengerScreenMissionAbortedActivity.class);
		// This key must match the one read in onCreate.
		intent.putExtra("targetName", targetName);
		return intent;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messenger_screen_mission_aborted);

		this.setupBackNavigation();
		
		// Reference the text views
		TextView txtTargetName = (TextView) findViewById(R.id.txtTargetName);
		TextView txtAborted1 = (TextView) findViewById(R.id.txtAborted1);
		TextView txtAborted2 = (TextView) findViewById(R.id.txtAborted2);
		Button btnOk = (Button) findViewById(R.id.btnOk);

		// Set the fonts
		FontLoader.applyFont(txtTargetName, FontFace.VAUD, Typeface.NORMAL);
		FontLoader.applyFont(txtAborted1, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(txtAborted2, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(btnOk, FontFace.POPPED, Typeface.NORMAL);

		// The cast throws ClassCastException if the animatedWidget view does not implement
		// GestureListener.
		GestureListener animatedWidget = (GestureListener)findViewById(R.id.animatedWidget);
		animatedWidget.onGestureEnd();

		// Get the target name form intent
		String targetName = getIntent().getStringExtra("targetName");

		// If not set show a generic text
		txtTargetName.setText(!TextUtils.isEmpty(targetName) 
			? targetName 
				: getString(R.string.somebody)
				);

		// TextUtils.isEmpty above treats a missing extra and an empty name alike, and both show
		// the generic word.
		btnOk.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Up always starts DispatchActivity and then finishes, however this screen was opened.
		if (item.getItemId() == android.R.id.home) {			
			// Make sure the user is well navigated to the top of this application
			startActivity(DispatchActivity.createIntent(this));

			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only btnOk is registered, so any click here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		// Simply finish this activity
		finish();
	}
}
