/*
 * Sender-side screen shown when a messenger rejects a mission. createIntent accepts only
 * notifications of type mrm and passes the notification ID, the messenger name taken from the
 * first loc arg and the recipient name as extras. onCreate shows those names, hides the
 * choose-another and let-it-float buttons, and loads the notification through
 * NotificationLoaderController. onLoaded then picks the actions from the loaded message. A
 * floating message offers choosing another messenger or letting it float, another status offers
 * only viewing the message, and a missing message offers nothing. onError leaves only the
 * view-message action.
 */
package com.tallevio.mission;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseException;
import com.tallevio.BaseActivity;
import com.tallevio.DeepLinks;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.message.ComposeMessageActivity;
import com.tallevio.message.ComposeStep;
import com.tallevio.message.Message;
import com.tallevio.message.MessageDetailActivity;
import com.tallevio.message.MessageStatus;
import com.tallevio.notification.NotificationActionsActivity;
import com.tallevio.notification.NotificationGroup;
import com.tallevio.notification.NotificationListener;
import com.tallevio.notification.NotificationLoaderController;
import com.tallevio.notification.NotificationType;
import com.tallevio.notification.ParseNotification;
import com.tallevio.user.PublicUser;
import com.tallevio.widget.GestureListener;

import java.util.List;

/**
 * This activity is shown to the sender when the mission is rejected.
 */
public class SenderScreenMissionFailedActivity extends BaseActivity implements View.OnClickListener, NotificationListener {

    public static Intent createIntent(Context context, ParseNotification notification, boolean fromNotification) {
        // Rejects any other notification type up front. onLoaded repeats the check on the loaded
        // copy.
        if (NotificationType.mrm != notification.getType()) {
            throw new IllegalArgumentException("The given notification is not a mission rejection: " + notification.getObjectId());
        }

        Intent intent = new Intent(context, SenderScreenMissionFailedActivity.class);
        intent.setData(DeepLinks.notificationUriFor(notification));
        intent.putExtra("notificationId", notification.getObjectId());
        List<String> locArgs = notification.getLocArgs();
        // Reads only the first loc arg. With an empty list the extra is omitted, and onCreate then
        // shows "somebody".
        if (locArgs.size() > 0) {
            intent.putExtra("messengerName", locArgs.get(0));
        }
        // Always put, even when null. Bundle.getString with a default also returns the default for
        // an explicit null, so a null name still shows "somebody".
        intent.putExtra("recipientName", notification.getRecipientName());
        intent.putExtra("fromNotification", fromNotification);
        return intent;
    }

    private TextView messengerText;
    private TextView recipientText;
    private Button chooseAnotherButton;
    private Button letItFloatButton;
    private Button seeMessageButton;

    private String notificationId;
    private NotificationLoaderController notificationLoader;
    private ParseNotification notification;
    private boolean fromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sender_screen_mission_failed);
        bindViews();
        setupBackNavigation();

        // These setText calls need the views that bindViews has already bound.
        notificationId = getIntent().getStringExtra("notificationId");
        // These names come from the intent only; onLoaded may overwrite them with the loaded
        // notification's data in the floating case.
        messengerText.setText(getIntent().getExtras().getString("messengerName",
                getString(R.string.somebody)
        ));
        recipientText.setText(getIntent().getExtras().getString("recipientName",
                getString(R.string.somebody)
        ));
        fromNotification = getIntent().getBooleanExtra("fromNotification", false);

        // Prevent any action before knowing if the message is valid
        chooseAnotherButton.setVisibility(View.GONE);
        letItFloatButton.setVisibility(View.GONE);

        // The result arrives through onLoaded or onError, both of which are
        // implemented in this class.
        notificationLoader = NotificationLoaderController.create(this, this);
        notificationLoader.load(notificationId);

        // Runs only on the first creation, so recreating the activity does not repeat the
        // mark-as-read request or the group removal.
        if (savedInstanceState == null) {
            // Mark the notification as read
            ParseNotification.markAsReadById(this, notificationId);
            NotificationGroup.getInstance(this).remove(notificationId, false);
        }
    }

    private void bindViews() {
        // The animated widget is used only through the GestureListener interface here, to call
        // onGestureEnd after binding.
        GestureListener animatedWidget = (GestureListener) findViewById(R.id.animatedWidget);
        TextView staticPart1 = (TextView) findViewById(R.id.txtStaticPart1);
        TextView staticPart2 = (TextView) findViewById(R.id.txtStaticPart2);
        TextView staticPart3 = (TextView) findViewById(R.id.txtStaticPart3);
        messengerText = (TextView) findViewById(R.id.txtMessenger);
        recipientText = (TextView) findViewById(R.id.txtRecipient);
        chooseAnotherButton = (Button) findViewById(R.id.btnChooseAnotherSomebody);
        seeMessageButton = (Button) findViewById(R.id.btnSeeMessage);
        letItFloatButton = (Button) findViewById(R.id.btnLetItFloat);

        FontLoader.applyFont(staticPart1, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(staticPart2, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(staticPart3, FontFace.POPPED, Typeface.NORMAL);
        // The messenger and recipient names use the VAUD font, while the static text parts and all
        // three buttons use POPPED.
        FontLoader.applyFont(messengerText, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(recipientText, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(chooseAnotherButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(seeMessageButton, FontFace.POPPED, Typeface.NORMAL);
        FontLoader.applyFont(letItFloatButton, FontFace.POPPED, Typeface.NORMAL);

        chooseAnotherButton.setOnClickListener(this);
        seeMessageButton.setOnClickListener(this);
        letItFloatButton.setOnClickListener(this);

        animatedWidget.onGestureEnd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Same Up handling as the mission-complete screen: finish when started for a result,
            // otherwise rebuild the NotificationActionsActivity stack first.
            if (getCallingActivity() != null) {
                finish();
            } else {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(NotificationActionsActivity.createIntent(this)).startActivities();
                finish();
            }
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public void onClick(View view) {
        // chooseAnotherButton becomes visible only in the floating branch of onLoaded,
        // so notification and its message are set when it is clicked.
        if (view == chooseAnotherButton) {
            chooseAnotherMessenger();
        } else if (view == letItFloatButton) {
            finishScreen();
        } else if (view == seeMessageButton) {
            openMessage();
        }
    }

    private void chooseAnotherMessenger() {
        // Reopens composition for the same message at the CHOSE_MESSENGER step, so the sender
        // picks a new messenger, then closes this screen.
        startActivity(ComposeMessageActivity.createIntentForMessage(this, notification.getMessage().getObjectId(),
                ComposeStep.CHOSE_MESSENGER));
        finish();
    }

    private void finishScreen() {
        // Letting the message float needs no request here; the screen just closes.
        finish();
    }

    /**
     * Opens the message detail using the notification ID and the message ID, then closes this
     * screen. Before the notification has loaded, or when its load failed, the detail screen gets
     * only the notification ID and loads the message through it.
     */
    private void openMessage() {
        startActivity(MessageDetailActivity.createIntentWithIds(this, notificationId,
                notification == null ? null : notification.getMessage().getObjectId()));
        finish();
    }

    @Override
    public void onLoaded(ParseNotification notification, boolean fresh) {
        // The loaded type is checked again, and a mismatch crashes instead of showing rejection
        // actions for an unrelated notification.
        if (NotificationType.mrm != notification.getType()) {
            throw new IllegalStateException("Opened mission failed screen with a non mission rejected notification");
        }

        // Stored before the null-message check, so openMessage can use it afterwards; in the
        // no-message case, though, every button is hidden.
        this.notification = notification;
        Message message = notification.getMessage();
        // Disable actions if there's no message linked
        if (message == null) {
            chooseAnotherButton.setVisibility(View.GONE);
            letItFloatButton.setVisibility(View.GONE);
            seeMessageButton.setVisibility(View.GONE);
            CustomToast.make(this, R.string.toastErrorMessageDoNotExistAnymore, Toast.LENGTH_LONG).show();
            return;
        }

        MessageStatus status = message.getStatus();
        // Only a still floating message can be reassigned, so only then are choose-another and
        // let-it-float offered. Any other status means the message moved on, so only viewing it is
        // offered.
        if (MessageStatus.floating == status) {
            chooseAnotherButton.setVisibility(View.VISIBLE);
            letItFloatButton.setVisibility(View.VISIBLE);
            seeMessageButton.setVisibility(View.GONE);
            // Replaces the intent-supplied names with the loaded data. An empty loc-arg list or a
            // null recipient leaves the earlier text in place.
            List<String> locArgs = notification.getLocArgs();
            if (locArgs.size() > 0) {
                messengerText.setText(locArgs.get(0));
            }
            PublicUser recipient = message.getRecipient();
            if (recipient != null) {
                recipientText.setText(recipient.getFirstName());
            }
        } else {
            chooseAnotherButton.setVisibility(View.GONE);
            letItFloatButton.setVisibility(View.GONE);
            seeMessageButton.setVisibility(View.VISIBLE);
            CustomToast.make(this, R.string.toastNoticeMessageStatusChanged, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(ParseException e) {
        // notification stays null here, so openMessage passes only the notification ID and the
        // detail screen resolves the message itself.
        chooseAnotherButton.setVisibility(View.GONE);
        letItFloatButton.setVisibility(View.GONE);
        seeMessageButton.setVisibility(View.VISIBLE);
        Log.e("SAPPMission", "Error loading notification in mission failed screen", e);
        CustomToast.make(this, R.string.toastErrorCouldntObtainMessageDetails, Toast.LENGTH_LONG).show();
    }
}
