package com.tallevio.mission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallevio.BaseActivity;
import com.tallevio.DispatchActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.message.PickFloatingActivity;
import com.tallevio.widget.GestureListener;

/**
 * Shown when a mission has expired
 */
public class MessengerScreenMissionExpiredActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Create an intent to start this activity
	 * @param context the context of the application or activity
	 * @return an intent that can be used to start this activity
	 */
	public static Intent createIntent(Context context) {
		// Carries no extras; the screen shows only text from its layout.
		return new Intent(context, MessengerScreenMissionExpiredActivity.class);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messenger_screen_mission_expired);

		this.setupBackNavigation();
		
		// Reference the text views
		TextView txtExpireMessage = (TextView) findViewById(R.id.txtExpireMessage);
		Button btnCheckFloating = (Button) findViewById(R.id.btnCheckFloating);

		// Set the fonts
		FontLoader.applyFont(txtExpireMessage, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(btnCheckFloating, FontFace.POPPED, Typeface.NORMAL);

		GestureListener animatedWidget = (GestureListener)findViewById(R.id.animatedWidget);
		// The cast throws ClassCastException if the animatedWidget view does not implement
		// GestureListener.
		animatedWidget.onGestureEnd();

		btnCheckFloating.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {			
			// Make sure the user is well navigated to the top of this application
			if (getCallingActivity()!=null) {
				finish();
			}
			else {
				startActivity(DispatchActivity.createIntent(this));
				finish();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// Open the floating picker and close this screen
		TaskStackBuilder.create(this).addNextIntentWithParentStack(PickFloatingActivity.newIntent(this)).startActivities();
		// Finishing removes this screen from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
