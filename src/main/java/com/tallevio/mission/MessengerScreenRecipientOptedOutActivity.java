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
import com.tallevio.DeepLinks;
import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.message.PickFloatingActivity;
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.NotificationType;
import com.tallevio.notification.ParseNotification;
import com.tallevio.widget.GestureListener;

public class MessengerScreenRecipientOptedOutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Creates an intent to start this activity
	 * @param context context of the application or activity
	 * @param notification a mission opt out (rdd) notification
	 * @param fromNotification value stored in the intent extras
	 * @return intent to start activity
	 */
	public static Intent createIntent(Context context, ParseNotification notification, boolean fromNotification) {
		
		// Any type other than rdd throws IllegalArgumentException naming the notification's object
		// id.
		if (NotificationType.rdd != notification.getType()) {
			throw new IllegalArgumentException("The given notification is not a mission opt out (rdd): " + notification.getObjectId());
		}
		
		Intent intent = new Intent(context, MessengerScreenRecipientOptedOutActivity.class);
		// The data URI keeps intents for different notifications distinct, because intent equality
		// compares data but not extras.
		intent.setData(DeepLinks.notificationUriFor(notification));
		intent.putExtra("notificationId", notification.getObjectId());
		intent.putExtra("recipientName", notification.getRecipientName());
		intent.putExtra("fromNotification", fromNotification);
		return intent;
	}

	/**
	 * Creates an intent to start this activity
	 * @param context context of the application or activity
	 * @param notificationId id of the notification
	 * @param nameRecipient name of the recipient
	 * @return intent to start activity
	 */
	public static Intent createIntent(Context context, String notificationId, CharSequence nameRecipient) {
		Intent intent = new Intent(context, MessengerScreenRecipientOptedOutActivity.class);
		// Type rdd is passed explicitly, matching the check in the other overload.
		intent.setData(DeepLinks.notificationUri(notificationId, NotificationType.rdd));
		intent.putExtra("notificationId", notificationId);
		intent.putExtra("recipientName", nameRecipient);
		intent.putExtra("fromNotification", false);
		return intent;
	}

	/**
	 * Shows the recipientName extra, or the generic word when it is missing, null or not a String.
	 */
	private TextView recipientView;
	private String notificationId;
	private Button floatingButton;
	private boolean fromNotification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messenger_screen_recipient_opted_out);

		// Bind the views
		bindViews();

		this.setupBackNavigation();

		// Get the from notification boolean
		fromNotification = getIntent().getBooleanExtra("fromNotification", false);
		
		// Get the notification id from the intent
		notificationId = getIntent().getStringExtra("notificationId");
	
		// Get the recipient name from the intent or use a generic word
		recipientView.setText(getIntent().getExtras().getString("recipientName", getString(R.string.somebody)));

		// Only on first creation. After a rotation or restore, savedInstanceState is non-null, so
		// the notification is not marked or removed again.
		if(savedInstanceState == null) {
			// Mark the notification as read
			ParseNotification.markAsReadById(this, notificationId);
			NotificationGroup.getInstance(this).remove(notificationId, false);
		}
	}
	
	/**
	 * Binds the views, fonts and click handler
	 */
	private void bindViews() {
		// Kept local because its only use is the onGestureEnd call below. The cast throws if the
		// view does not implement GestureListener.
		GestureListener animatedWidget = (GestureListener)findViewById(R.id.animatedWidget);
		TextView staticPartOne = (TextView) findViewById(R.id.txtStaticPart1);
		TextView staticPartTwo = (TextView) findViewById(R.id.txtStaticPart2);
		recipientView = (TextView) findViewById(R.id.txtRecipient);
		floatingButton = (Button)findViewById(R.id.btnCheckFloating);
		
		// set the font
		FontLoader.applyFont(staticPartOne, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(staticPartTwo, FontFace.POPPED, Typeface.NORMAL);
		FontLoader.applyFont(recipientView, FontFace.VAUD, Typeface.NORMAL);
		FontLoader.applyFont(floatingButton, FontFace.POPPED, Typeface.NORMAL);
	
		floatingButton.setOnClickListener(this);
		
		animatedWidget.onGestureEnd();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {			
			// Make sure the user is well navigated to the top of this application
			if (getCallingActivity()!=null) {
				finish();
			}
			else {
				TaskStackBuilder.create(this).addNextIntentWithParentStack(NotificationActionsActivity.createIntent(this)).startActivities();
				finish();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		// Only floatingButton is registered, so other views never reach this handler.
		if (v == floatingButton) {
			openPickFloating();
		}
	}
	
	/**
	 * Start the activity to create a new floating
	 */
	private void openPickFloating() {
		// Open the floating picker
		TaskStackBuilder.create(this).addNextIntentWithParentStack(PickFloatingActivity.newIntent(this)).startActivities();

		// Close this screen
		finish();
	}
}
