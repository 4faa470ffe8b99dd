/*
 * Shows a static screen telling the recipient that the mission was cancelled. onCreate binds the
 * views, applies fonts and plays the mouth widget's gesture end once. The Back Home button starts
 * DispatchActivity, and Up always rebuilds the back stack with the notification list as parent.
 */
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
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.widget.GestureListener;

public class RecipientScreenMissionCancelledActivity extends BaseActivity implements View.OnClickListener {
	
	public static Intent createIntent(Context context) {
		return new Intent(context, RecipientScreenMissionCancelledActivity.class);
	}

	private TextView messengerView;
	private Button backHomeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipient_screen_mission_cancelled);
		bindViews();
		setupBackNavigation();
	}
	
	private void bindViews() {
		// Only the GestureListener interface is needed here, to play the gesture end when the
		// views are bound.
		GestureListener mouthWidget = (GestureListener) findViewById(R.id.animatedWidget);
		TextView staticPart1 = (TextView) findViewById(R.id.txtStaticPart1);
		TextView staticPart2 = (TextView) findViewById(R.id.txtStaticPart2);
		messengerView = (TextView) findViewById(R.id.txtMessenger);
		backHomeButton = (Button) findViewById(R.id.btnBackToHome);
		FontLoader.applyFont(staticPart1, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(staticPart2, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(messengerView, FontFace.VAUD, Typeface.NORMAL);
		FontLoader.applyFont(backHomeButton, FontFace.POPPED, Typeface.NORMAL);
		backHomeButton.setOnClickListener(this);
		mouthWidget.onGestureEnd();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unlike the other mission screens, Up never checks for a calling activity and always
		// rebuilds the stack.
		if (item.getItemId() == android.R.id.home) {
			Intent upIntent  = NotificationActionsActivity.createIntent(this);
			TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (view == backHomeButton) {
			goHome();
		}
	}

	private void goHome() {
		// Starts dispatch without finishing this activity.
		startActivity(DispatchActivity.createIntent(this));
	}

}
