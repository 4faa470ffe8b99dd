/*
 * Runs the message compose flow as four steps: choose recipient, write the body, choose a
 * messenger, and confirm. Each step lives in a ViewStub that is inflated on first use and gets its
 * own presenter. The message is loaded through a loader whose result reaches onMessageLoaded;
 * until then `message` is null, and back simply leaves. Presenters call back into chooseRecipient,
 * submitBody, chooseMessenger and send, which update the message and move between steps through
 * showScreen. Progress survives recreation through MessageSavedState stored under "composeState",
 * together with the quit dialog flags. Status changes go through MessageStatusController, whose
 * success or failure callbacks either finish the activity or raise the error box.
 */
package com.tallevio.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.alertdialogpro.AlertDialogPro;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.parse.ParseException;
import com.tallevio.BaseActivity;
import com.tallevio.DeepLinks;
import com.tallevio.DispatchActivity;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.message.share.ShareView;
import com.tallevio.message.compose.FriendsPresenter;
import com.tallevio.message.compose.MessageDetailPresenter;
import com.tallevio.message.compose.MessageWritePresenter;
import com.tallevio.message.compose.MessengerPresenter;
import com.tallevio.message.views.MessageChoseMessengerView;
import com.tallevio.message.views.MessageChoseRecipientView;
import com.tallevio.message.views.MessageDetailView;
import com.tallevio.message.views.MessageWriteView;
import com.tallevio.mission.MissionState;
import com.tallevio.user.PublicUser;
import com.tallevio.widget.ErrorMessageView;

public class ComposeMessageActivity extends BaseActivity implements ShareView, ComposeMessageView {

    /**
     * On Lollipop and later the compose screen opens as its own document in recents; on older
     * versions it opens in a new task.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ComposeMessageActivity.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * The message id goes in twice, once as deep-link data and once as an extra. The step is
     * stored by enum name and parsed back in onCreate with ComposeStep.valueOf.
     */
    public static Intent createIntentForMessage(Context context, String messageId, ComposeStep startingScreen) {
        Intent intent = createIntent(context);
        intent.setData(DeepLinks.messageComposeUri(messageId));
        intent.putExtra(EXTRA_MESSAGE_ID, messageId);
        intent.putExtra(EXTRA_STARTING_SCREEN, startingScreen.name());
        return intent;
    }

    /**
     * These extras are read only when onCreate gets no saved instance state; otherwise the saved
     * bundle wins.
     */
    static final String EXTRA_MESSAGE_ID = "messageId";
    static final String EXTRA_STARTING_SCREEN = "startingScreen";

    /**
     * Loader id given to initLoader, which reuses an existing loader with this id rather than
     * starting a new one.
     */
    static final int LOADER_MESSAGE = 6620;

    private final ComposeLoaderCallbacks loaderCallbacks = new ComposeLoaderCallbacks(this);

    /**
     * Created in onCreate and then sent every lifecycle call, saved state and activity result, so
     * onCreate must run before any of those.
     */
    private UiLifecycleHelper uiHelper;

    /* Current controller used to handle changing the message status. */
    private MessageStatusController sendHelper;

    /* Current user input UI state */
    private ComposeStep screen;
    /**
     * Snapshot of compose progress: the step, the message id, the dirty flag, and the ids of the
     * recipient, body and messenger. It can be written to a Parcel or to a Bundle. The activity
     * uses the Bundle form both for saved state and as the loader arguments.
     */
    public static class MessageSavedState implements Parcelable {
        // Required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<MessageSavedState> CREATOR = new MessageSavedStateCreator();

        ComposeStep screen;
        String messageId;
        boolean dirty;
        String recipientId;
        String body;
        String messengerId;

        /**
         * Used when only an id is known, from the intent or a fresh start; every other field stays
         * null and dirty stays false.
         */
        public MessageSavedState(ComposeStep screen, String messageId) {
            this.screen = screen;
            this.messageId = messageId;
        }

        /**
         * Keeps object ids of the recipient and messenger rather than the objects. A null message
         * leaves everything but the screen unset.
         */
        public MessageSavedState(ComposeStep screen, Message message) {
            this.screen = screen;
            if (message != null) {
                // A message that was never saved has no object id, so messageId stays null and the
                // state describes a new draft.
                if (message.getObjectId() != null) messageId = message.getObjectId();
                recipientId = message.getRecipient() != null ? message.getRecipient().getObjectId() : null;
                body = message.getBody();
                // An empty body is stored as null, so neither the Parcel nor the Bundle form
                // carries it.
                if (body.length() == 0) body = null;
                messengerId = message.getMessenger() != null ? message.getMessenger().getObjectId() : null;
                dirty = message.isDirty();
            }
        }

        public MessageSavedState(Bundle bundle) {
            fromBundle(bundle);
        }

        /*********************** Required methods for Parcelable interface **************************/
        @Override
        public int describeContents() { return 0; }

        /**
         * Each nullable string is preceded by a 1/0 presence flag. readFromParcel must read in
         * exactly this order: screen, id, dirty, recipient, body, messenger. The screen is written
         * by name, so it must be non-null here.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(screen.name());
            if (messageId != null) {
                out.writeInt(1); out.writeString(messageId);
            } else {
                out.writeInt(0);
            }
            out.writeInt(dirty ? 1 : 0);
            if (recipientId != null) {
                out.writeInt(1); out.writeString(recipientId);
            } else {
                out.writeInt(0);
            }
            if (body != null) {
                out.writeInt(1); out.writeString(body);
            } else {
                out.writeInt(0);
            }
            if (messengerId != null) {
                out.writeInt(1); out.writeString(messengerId);
            } else {
                out.writeInt(0);
            }
        }

        /**
         * Fills the fields from a Parcel laid out by writeToParcel.
         */
        MessageSavedState(Parcel in) {
            readFromParcel(in);
        }

        private void readFromParcel(Parcel in){
            // Each flag is read before its string; reading the string for a 0 flag would shift
            // every later field.
            screen = ComposeStep.valueOf(in.readString());
            if (in.readInt() == 1) {
                messageId = in.readString();
            }
            dirty = in.readInt() == 1;
            if (in.readInt() == 1) {
                recipientId = in.readString();
            }
            if (in.readInt() == 1) {
                body = in.readString();
            }
            if (in.readInt() == 1) {
                messengerId = in.readString();
            }
        }

        /**
         * Null fields are left out of the Bundle, and fromBundle's null defaults turn missing keys
         * back into null. For example, body null means no "body" key, and body is null again after
         * the round trip.
         */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putString("screen", screen.name());
            if (messageId != null) bundle.putString("id", messageId);
            bundle.putBoolean("DIRTY", dirty);
            if (recipientId != null) bundle.putString("recipient", recipientId);
            if (body != null) bundle.putString("body", body);
            if (messengerId != null) bundle.putString("messenger", messengerId);
            return bundle;
        }

        private void fromBundle(Bundle bundle) {
            // The "screen" key must be present, because ComposeStep.valueOf throws on a null name.
            screen = ComposeStep.valueOf(bundle.getString("screen"));
            messageId = bundle.getString("id", null);
            dirty = bundle.getBoolean("DIRTY", false);
            recipientId = bundle.getString("recipient", null);
            body = bundle.getString("body", null);
            messengerId = bundle.getString("messenger", null);
        }
    }
    /**
     * State built in onCreate; onSaveInstanceState falls back to it while `message` is still null,
     * so a rotation before loading finishes keeps the id and step.
     */
    private MessageSavedState savedState;

    /**
     * Loaded once in onCreate. The left/right pairs animate step changes in showScreen, and the
     * bottom pair animates the error box.
     */
    private Animation slideInFromLeft;
    private Animation slideOutToRight;
    private Animation slideInFromRight;
    private Animation slideOutToLeft;
    private Animation slideInFromBottom;
    private Animation slideOutToBottom;

    /* View references */
    private MenuItem doneMenuItem;
    /**
     * Covers the screen while a status change is in flight; shown by send and onCreate, hidden on
     * back or failure.
     */
    private View progressOverlay;

    private ViewStub recipientStub;
    private MessageChoseRecipientView recipientView;
    private FriendsPresenter recipientPresenter;

    private ViewStub writeStub;
    private MessageWriteView writeView;
    private MessageWritePresenter writePresenter;

    private ViewStub messengerStub;
    private MessageChoseMessengerView messengerView;
    private MessengerPresenter messengerPresenter;

    private ViewStub confirmStub;
    private MessageDetailView confirmView;
    private MessageDetailPresenter confirmPresenter;

    /* Other UI */
    @SuppressWarnings("deprecation")
    private AlertDialogPro quitDialog;
    /**
     * Set when a quit dialog must come back after recreation but the message isn't loaded yet;
     * onMessageLoaded then shows it.
     */
    private boolean quitDialogPending;
    /**
     * Which exit path the open dialog belongs to; it is handed to the dialog listeners and saved
     * across recreation.
     */
    private boolean quitDialogUpNavigation;

    private View errorBox;
    ErrorMessageView errorView;

    /* Model instances */
    private Message message;
    /**
     * True when started or restored with a message id, so back from WRITE quits instead of
     * returning to recipient choice. onMessageLoaded clears it when the loaded message has no
     * recipient.
     */
    private boolean startedWithMessage;

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose_message);
        setupBackNavigation();
        findViews();

        slideInFromLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
        slideOutToRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
        slideInFromRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
        slideOutToLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);
        slideInFromBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
        slideOutToBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom);
        slideInFromBottom.setAnimationListener(new ComposeErrorAnimationListener(this));

        // Restore priority is saved state first, then intent extras, then CHOSE_RECIPIENT.
        // Example: a fresh start with messageId "X" and no starting screen gives CHOSE_RECIPIENT,
        // savedState (CHOSE_RECIPIENT, "X") and startedWithMessage true.
        ComposeStep restoredScreen = null;
        MessageSavedState savedInstance = null;
        String savedMessageId = null;
        if (savedInstanceState != null) {
            savedInstance = new MessageSavedState(savedInstanceState.getBundle("composeState"));
            savedMessageId = savedInstance.messageId;
            restoredScreen = savedInstance.screen;
        } else {
            if (getIntent().hasExtra(EXTRA_MESSAGE_ID)) {
                savedMessageId = getIntent().getStringExtra(EXTRA_MESSAGE_ID);
            }
            if (getIntent().hasExtra(EXTRA_STARTING_SCREEN)) {
                restoredScreen = ComposeStep.valueOf(getIntent().getStringExtra(EXTRA_STARTING_SCREEN));
            }
        }
        if (restoredScreen == null) restoredScreen = ComposeStep.CHOSE_RECIPIENT;
        if (savedInstance == null) savedInstance = new MessageSavedState(restoredScreen, savedMessageId);
        savedState = savedInstance;
        if (savedMessageId != null) {
            startedWithMessage = true;
            if (savedInstance.messageId == null) savedInstance.messageId = savedMessageId;
            // messageLoaded callback should restore the view
        }

        // create and initialize loader
        getLoaderManager().initLoader(LOADER_MESSAGE, savedInstance != null ? savedInstance.toBundle() : null, loaderCallbacks);

        // `screen` is still null here, so the equality check in showScreen passes and no view is
        // hidden. Animation normally does not run because the window isn't attached yet.
        showScreen(restoredScreen, false);

        // No session status callback is given; the helper is used here for Facebook dialog calls.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(savedInstanceState);

        sendHelper = MessageStatusController.create(this, this, 7501);
        // If a status change is still pending after reload, such as one started before recreation,
        // the overlay is shown again at once.
        sendHelper.reload();
        if (sendHelper.hasPendingChange()) {
            progressOverlay.setVisibility(View.VISIBLE);
        }

        // The quit dialog is shown now only if the message already exists; otherwise it is
        // deferred to onMessageLoaded through quitDialogPending.
        if (savedInstanceState != null && savedInstanceState.getBoolean("showingQuitDialog", false)) {
            quitDialogUpNavigation = savedInstanceState.getBoolean("quitDialogUpNavigation", false);
            if (message == null) quitDialogPending = true; else showQuitDialog(quitDialogUpNavigation);
        }
    }

    /**
     * Looks up the four step stubs and the shared overlay and error views. The error box starts
     * hidden so onBackPressed treats it as closed.
     */
    private void findViews() {
        recipientStub = (ViewStub) findViewById(R.id.viewMessageChoseRecipientStub);
        writeStub = (ViewStub) findViewById(R.id.viewMessageWriteStub);
        messengerStub = (ViewStub) findViewById(R.id.viewMessageChoseMessengerStub);
        confirmStub = (ViewStub) findViewById(R.id.viewMessageConfirmStub);
        progressOverlay = findViewById(R.id.progressOverlay);
        errorBox = findViewById(R.id.boxErrorViewGeneric);
        errorView = (ErrorMessageView) findViewById(R.id.errorViewGeneric);

        errorBox.setVisibility(View.GONE);
    }

    /**
     * A ViewStub can be inflated only once, so the null view is the guard. Each presenter is
     * created with its view, so a presenter is non-null exactly when its view is.
     */
    private void ensureRecipientView() {
        if (recipientView == null) {
            View stubView = recipientStub.inflate();
            recipientView = (MessageChoseRecipientView) stubView.findViewById(R.id.viewMessageChoseRecipient);
            recipientPresenter = new FriendsPresenter(this, recipientView, this);
        }
    }

    /**
     * Same lazy pattern for the write step; updateDoneMenuItem and onActivityResult also rely on
     * it.
     */
    private void ensureWriteView() {
        if (writeView == null) {
            View stubView = writeStub.inflate();
            writeView = (MessageWriteView) stubView.findViewById(R.id.viewMessageWrite);
            writePresenter = new MessageWritePresenter(this, writeView);
        }
    }

    /**
     * Same lazy pattern for the messenger step.
     */
    private void ensureMessengerView() {
        if (messengerView == null) {
            View stubView = messengerStub.inflate();
            messengerView = (MessageChoseMessengerView) stubView.findViewById(R.id.viewMessageChoseMessenger);
            messengerPresenter = new MessengerPresenter(this, messengerView);
        }
    }

    /**
     * Same lazy pattern for the confirm step.
     */
    private void ensureConfirmView() {
        if (confirmView == null) {
            View stubView = confirmStub.inflate();
            confirmView = (MessageDetailView) stubView.findViewById(R.id.viewMessageConfirm);
            confirmPresenter = new MessageDetailPresenter(this, confirmView);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_compose, menu);

        // Kept so updateDoneMenuItem can change it later; before the menu exists the field is null
        // and that method does nothing.
        doneMenuItem = menu.findItem(R.id.action_done);

        showWideDividers();

        updateDoneMenuItem();

        return true;
    }

	@SuppressWarnings("deprecation")
    public void updateDoneMenuItem() {
		if (doneMenuItem != null) {
            boolean showDoneAction = ComposeStep.WRITE == screen;
            doneMenuItem.setVisible(showDoneAction);
            if (showDoneAction) {
                ensureWriteView();
                boolean enabled = writePresenter.hasBody();
                doneMenuItem.setEnabled(enabled);
                colorizeMenuItem(doneMenuItem);
            }
        }
	}

    /**
     * Results are forwarded to uiHelper so Facebook dialog callbacks complete. Request code 5535
     * must match the one used in writeCustomAction.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialogLogger(this));

        // The custom action text is inserted only on RESULT_OK; a cancelled picker leaves the body
        // alone.
        if (requestCode == 5535 && resultCode == RESULT_OK) {
            ensureWriteView();
            String action = WriteCustomActionActivity.getResultingAction(data);
            writeView.insertActionText(action);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiHelper.onResume();
        updateDoneMenuItem();
    }

    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    /**
     * Moves from the current step to newScreen. With forward true, leaving WRITE saves the draft,
     * and the old view slides out to the right while the new one slides in from the left; false
     * reverses the directions.
     */
    void showScreen(ComposeStep newScreen, boolean forward) {
        // Asking for the current step does nothing, so presenters are not restarted.
        if (newScreen == screen) return;
        // Animations are used only once the window is attached, which a window token shows.
        boolean animate = errorBox.getWindowToken() != null;

        View viewToHide = null;
        if (forward) {
            switch (screen) {
                case WRITE:
                    if (writePresenter != null) writePresenter.saveDraft();
                    break;
            }
        }
        // The keyboard is hidden whenever WRITE is left, in either direction.
        if (writeView != null && ComposeStep.WRITE == screen) {
            writeView.hideKeyboard();
        }
        if (screen != null) {
            switch (screen) {
                case WRITE:
                    viewToHide = writeView;
                    break;
                case CHOSE_MESSENGER:
                    viewToHide = messengerView;
                    break;
                case CHOSE_RECIPIENT:
                    viewToHide = recipientView;
                    break;
                case CONFIRM:
                    viewToHide = confirmView;
                    break;
            }
        }

        // Each case inflates the target view if needed, makes it visible, hides the other three if
        // they exist, starts its presenter and sets the title.
        View viewToShow = null;
        switch (newScreen) {
            case WRITE:
                ensureWriteView();
                viewToShow = writeView;
                writeView.setVisibility(View.VISIBLE);
                if (recipientView != null) this.recipientView.setVisibility(View.GONE);
                if (messengerView != null) this.messengerView.setVisibility(View.GONE);
                if (confirmView != null) this.confirmView.setVisibility(View.GONE);
                writePresenter.start();
                setTitle(R.string.titleActivityComposeBody);
                break;
            case CHOSE_MESSENGER:
                ensureMessengerView();
                viewToShow = messengerView;
                messengerView.setVisibility(View.VISIBLE);
                if (recipientView != null) this.recipientView.setVisibility(View.GONE);
                if (writeView != null) this.writeView.setVisibility(View.GONE);
                if (confirmView != null) this.confirmView.setVisibility(View.GONE);
                messengerPresenter.loadMessengers();
                setTitle(R.string.titleActivityComposeMessenger);
                break;
            case CHOSE_RECIPIENT:
                ensureRecipientView();
                viewToShow = recipientView;
                recipientView.setVisibility(View.VISIBLE);
                if (writeView != null) this.writeView.setVisibility(View.GONE);
                if (messengerView != null) this.messengerView.setVisibility(View.GONE);
                if (confirmView != null) this.confirmView.setVisibility(View.GONE);
                recipientPresenter.loadFriends();
                setTitle(R.string.titleActivityComposeRecipient);
                break;
            case CONFIRM:
                ensureConfirmView();
                viewToShow = confirmView;
                confirmView.setVisibility(View.VISIBLE);
                if (recipientView != null) this.recipientView.setVisibility(View.GONE);
                if (writeView != null) this.writeView.setVisibility(View.GONE);
                if (messengerView != null) this.messengerView.setVisibility(View.GONE);
                confirmPresenter.start();
                setTitle(R.string.titleActivityComposeConfirm);
                break;
        }
        // The screen must be updated before updateDoneMenuItem so the menu reflects the new step.
        screen = newScreen;
        updateDoneMenuItem(); // recalculate the state of the action menu item and other things

        // the view currently visible has been changed to GONE
        if (animate && viewToHide != null && viewToShow != null) {
            viewToHide.clearAnimation();
            viewToShow.clearAnimation();
            viewToHide.startAnimation(forward ? slideOutToRight : slideOutToLeft);
            viewToShow.startAnimation(forward ? slideInFromLeft : slideInFromRight);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBackPressed() {
        // Back during a pending status change abandons the controller and hides the overlay, and
        // stays on the screen.
        if (sendHelper.hasPendingChange()) {
            sendHelper.destroy();
            progressOverlay.setVisibility(View.GONE);
            return;
        }
        // While the message hasn't loaded there is nothing to save or ask about.
        if (message == null) {
            // bail out immediately
            super.onBackPressed();
            return;
        }
        // An open error box uses up the back press; the step does not change.
        if (errorBox.getVisibility() == View.VISIBLE) {
            hideErrorBox();
        } else switch (screen) {
            // The default case shares the recipient branch, so any other step quits through
            // handleQuit.
            default:
            case CHOSE_RECIPIENT:
                handleQuit(false);
                break;
            case WRITE:
                // Without a starting message, back from WRITE returns to recipient choice and
                // saves the draft on the way, because forward is true.
                if (!startedWithMessage) {
                    showScreen(ComposeStep.CHOSE_RECIPIENT, true);
                } else {
                    if (writePresenter != null) writePresenter.saveDraft();
                    handleQuit(false);
                }
                break;
            case CHOSE_MESSENGER:
                showScreen(ComposeStep.WRITE, true);
                break;
            case CONFIRM:
                showScreen(ComposeStep.CHOSE_MESSENGER, true);
                break;
        }
    }

    @SuppressWarnings("deprecation")
    final void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Example: no active mission and a draft that has an id leads to the Outbox with its parent
     * stack; any other case restarts DispatchActivity. The activity finishes either way.
     */
    final void exitCompose() {
        boolean missionActive = MissionState.isMissionActive(this);
        // A draft counts as saved when the flow began with an id or the message has since got an
        // object id.
        boolean draftSaved = startedWithMessage || (message != null && message.getObjectId() != null);
        if (!missionActive && draftSaved) {
            TaskStackBuilder.create(this).addNextIntentWithParentStack(OutboxActivity.createIntent(this)).startActivities();
        } else {
            startActivity(DispatchActivity.createIntent(getApplicationContext()));
        }
        finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
        if (message != null) {
            if (screen == ComposeStep.WRITE && writePresenter != null) {
                // persists the updated body
                writePresenter.saveDraft();
            }
            outState.putBundle("composeState", new MessageSavedState(screen, message).toBundle());
        } else if (savedState != null) {
            outState.putBundle("composeState", savedState.toBundle());
        }
        // if we have showed or are showing the quit dialog, save that for later recreation
        boolean quitDialogShown = quitDialogPending || (quitDialog != null && quitDialog.isShowing());
        outState.putBoolean("showingQuitDialog", quitDialogShown);
        outState.putBoolean("quitDialogUpNavigation", quitDialogUpNavigation);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = true;
        // Up navigation saves the draft on WRITE before handleQuit, so hasUnsavedChanges sees the
        // latest body.
        if (id == android.R.id.home) {
            if (screen == ComposeStep.WRITE && writePresenter != null) {
                writePresenter.saveDraft();
            }
            handleQuit(true);
        } else if (id == R.id.action_done && ComposeStep.WRITE == screen && writePresenter != null) {
            // Done sends only on WRITE with an inflated write presenter; otherwise the item falls
            // through to the superclass.
            writePresenter.onSendClicked();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Stores the loaded message, then refreshes each presenter that already exists; ones created
     * later start from the message themselves. A recipientError sends the user to recipient choice
     * from any step, while a messengerError redirects only from CONFIRM.
     */
    void onMessageLoaded(MessageLoadResult result) {
        message = result.message;
        if (message.getRecipient() == null) {
            // without a recipient, back navigation from the write screen returns to recipient choice
            startedWithMessage = false;
        }
        if (recipientPresenter != null) recipientPresenter.markSelectedRecipient();
        if (writePresenter != null) writePresenter.loadMessage();
        if (messengerPresenter != null) messengerPresenter.selectDefaultMessenger();
        if (confirmPresenter != null) confirmPresenter.bindMessage();
        if (result.recipientError != null) {
            showScreen(ComposeStep.CHOSE_RECIPIENT, true);
        } else if (result.messengerError != null && screen == ComposeStep.CONFIRM) {
            showScreen(ComposeStep.CHOSE_MESSENGER, true);
        }
        // A dialog deferred in onCreate is shown now that the message exists.
        if (quitDialogPending) showQuitDialog(quitDialogUpNavigation);
    }

    @SuppressWarnings("deprecation")
    void handleError(ParseException error) {
        // A null error maps to code -1, which reaches the default branch and shows the fetch error
        // with retry.
        int code = error != null ? error.getCode() : -1;
        switch (code) {
            case ParseException.OBJECT_NOT_FOUND:
                CustomToast.make(this, R.string.toastErrorMessageDoNotExistAnymore, Toast.LENGTH_LONG).show();
                // message is gone, exit immediately
                finish();
                break;
            default:
                // Besides OBJECT_NOT_FOUND, only an OTHER_CAUSE error whose text starts with this
                // prefix closes the screen; any other error offers a retry.
                if (code == ParseException.OTHER_CAUSE && error != null &&
                        error.getMessage().startsWith("can't edit message in status ")) {
                    CustomToast.make(this, R.string.toastErrorMessageCantBeEdited, Toast.LENGTH_LONG).show();
                    // message is gone or changed, exit immediately
                    finish();
                }  else {
                    showFetchError(error);
                }
                break;
        }
    }

    @SuppressWarnings("deprecation")
    final void showSenderMismatch() {
        CustomToast.make(this, R.string.toastErrorMessageSenderMismatch, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Message getMessage() {
        return message;
    }

    @Override
    public String getRecipientFirstName() {
        if (message != null && message.getRecipient() != null) {
            return message.getRecipient().getFirstName();
        } else {
            return null;
        }
    }

    @Override
    public void chooseRecipient(PublicUser user) {
        if (message.getRecipient() == null || !message.getRecipient().getObjectId().equals(user.getObjectId()))
            message.setRecipient(user);
        showScreen(ComposeStep.WRITE, false);
    }

    @Override
    public void submitBody(String value) {
        setBody(value);
        showScreen(ComposeStep.CHOSE_MESSENGER, false);
    }

    @Override
    public void setBody(String value) {
        if (!value.equals(message.getBody())) {
            message.setBody(value);
        }
    }

    @Override
    public void chooseMessenger(PublicUser user) {
        if (message.getMessenger() == null || !message.getMessenger().getObjectId().equals(user.getObjectId()))
            message.setMessenger(user);
        showScreen(ComposeStep.CONFIRM, false);
    }

    @Override
    public void clearMessenger() {
        if (message.getMessenger() != null)
            message.setMessenger(null);
        showScreen(ComposeStep.CONFIRM, false);
    }

    @Override
    public void send() {
        if (isReadyToSend()) {
            progressOverlay.setVisibility(View.VISIBLE);

            if (message.getMessenger() != null) {
                sendHelper.update(message, MessageStatus.assigned);
            } else {
                sendHelper.update(message, MessageStatus.floating);
            }
        }
    }

    @Override
    public void showFacebookDialog(FacebookDialog dialog) {
        // Only present if the Facebook share dialog is available (android app is installed)
        // We track this call so Facebook callbacks are forwarded to the UI helper
        if ( FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG) ) {
            uiHelper.trackPendingDialogCall(dialog.present());
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setSendEnabled(boolean enabled) {
        updateDoneMenuItem();
    }

    @Override
    public void writeCustomAction() {
        if (ComposeStep.WRITE == screen) {
            startActivityForResult(WriteCustomActionActivity.newIntent(this), 5535);
        }
    }

    /*
     * Confirmation methods
     */

    private boolean isReadyToSend() {
        // False while the message is null; otherwise body, sender and recipient must all be
        // present.
        return message == null ? false : message.hasBody() & message.hasSender() & message.hasRecipient();
    }

    /********************************************************************************************
     * Exiting this activity
     ********************************************************************************************/

    /**
     * Called from:
     *   up navigation - UP_NAVIGATION=true or
     *   the back button - UP_NAVIGATION=false
     *
     * Asks the user first when the message has unsaved changes.
     */
    private void handleQuit(boolean upNavigation) {
        if (hasUnsavedChanges()) {
            showQuitDialog(upNavigation);
        } else if (upNavigation) {
            exitCompose();
        } else {
            super.onBackPressed();
        }
    }

    /**********************
     * Quit compose mode
     **************************************************/

    final boolean saveDraft() {
        // Example: a new message with body "hi" and no status is marked created, saved with
        // saveEventually, and the result is set to 7739, so the method returns true. With no
        // unsaved changes nothing is saved and it returns false.
        boolean changed = false;
        if (hasUnsavedChanges()) {
            // Only a missing or floating status is reset to created; other statuses are kept while
            // the edits are saved.
            if (message.getStatus() == null || message.getStatus() == MessageStatus.floating) {
                message.setStatus(MessageStatus.created);
            }
            message.saveEventually(new MessageSaveCallback(this, message));
            setResult(7739);
            changed = true;
        }
        return changed;
    }

    /** @return whether this message has unsaved changes that will make the user lose data. */
    private boolean hasUnsavedChanges() {
        // A message that was never saved counts as changed when its body is non-empty; a saved one
        // counts as changed when it is dirty. A new message with an empty body therefore leaves
        // without a dialog.
        if (message != null) {
            return message.getObjectId() == null ? message.getBody().length() > 0 : message.isDirty();
        } else {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private void showQuitDialog(boolean upNavigation) {
        // Any existing dialog is dismissed so only one is shown. If the message is null the method
        // returns before clearing quitDialogPending, so the pending request survives.
        dismissQuitDialog();
        if (message == null) return;
        quitDialogPending = false;
        // this is a DRAFT, it wasn't saved yet
        boolean isDraft = message.getObjectId() == null;
        // A never-saved message gets save draft or discard.
        if (isDraft) {
            quitDialog = new AlertDialogPro.Builder(this)
                    .setTitle(R.string.dialogQuitOnNewMessageTitle)
                    .setMessage(R.string.dialogQuitOnNewMessageMessage)
                    .setPositiveButton(R.string.saveDraft, new ComposeSaveDialogListener(this, upNavigation))
                    .setNegativeButton(R.string.discard, new ComposeChoiceDialogListener(this, upNavigation))
                    .create();
        } else {
            AlertDialogPro.Builder builder = new AlertDialogPro.Builder(this)
                    .setTitle(R.string.dialogQuitOnModifiedMessageTitle)
                    .setMessage(R.string.dialogQuitOnModifiedMessageMessage)
                    .setNegativeButton(R.string.discard, new ComposeExitDialogListener(this, upNavigation));

            // A saved message that is floating, has a recipient and is ready to send gets a plain
            // save. Any other saved message offers save draft.
            if (message.getStatus() == MessageStatus.floating &&
                    message.getRecipient() != null &&
                    isReadyToSend()) {
                // a floating message that is ready to send can be saved as is
                builder.setPositiveButton(R.string.save, new ComposeConfirmDialogListener(this));
            } else {
                // keep modifications as draft
                builder.setPositiveButton(R.string.saveDraft, new ComposeSaveDialogListener(this, upNavigation));
            }
            quitDialog = builder.create();
        }
        // Recorded so onSaveInstanceState can restore the dialog for the same exit path.
        quitDialogUpNavigation = upNavigation;
        quitDialog.show();
    }

    /**
     * Clears the field as well, so onSaveInstanceState does not report a dismissed dialog as
     * showing.
     */
    final void dismissQuitDialog() {
        if (quitDialog != null) {
            quitDialog.dismiss();
            quitDialog = null;
        }
    }

    /************************
     * Confirm and Send
     ******************************************************/

    @Override
    public void onStatusChanged(Message m,
                                MessageStatus oldStatus,
                                MessageStatus newStatus) {
        // We successfully changed the current message state from `oldStatus` to `newStatus`.
        startActivity(SenderScreenAssignedOrFloatedActivity.newIntent(this, m));

        // we are done here
        setResult(7738);
        // Finishing right after starting the follow-up screen takes the compose flow out of the
        // back stack; the caller receives 7738 as the result.
        finish();
    }

    /**
     * A MessageFetchException from the fetch, with no save error, means the status change itself
     * succeeded, so it is handled as a success. Any other failure hides the progress overlay and
     * shows the error box.
     */
    @Override
    public void onStatusChangeFailed(ParseException saveError,
                                     Exception fetchError,
                                     MessageStatus oldStatus,
                                     MessageStatus newStatus) {
        // Example: saveError null with a MessageFetchException goes down the success path and
        // finishes. A non-null saveError, or any other fetch failure, hides the overlay and shows
        // the confirm error.
        MessageFetchException fetchException = null;
        if (saveError == null && fetchError instanceof MessageFetchException) {
            // the status change succeeded, only the following fetch failed
            fetchException = (MessageFetchException) fetchError;
            Log.w("SAPPComposeMsg", String.format("Change message %s status from %s to %s succeed but fetch failed: (%d) %s",
                    message.getObjectId(), oldStatus, newStatus, fetchException.getCode(), fetchException.getMessage()));
            onStatusChanged(message, oldStatus, newStatus);
            return;
        }
        progressOverlay.setVisibility(View.GONE);
        showConfirmError(saveError, fetchError);
    }

    /*******************
     * Error screen
     **********************************************************/

    /**
     * Error case: The message could not be fetched.
     * @param error The problem encountered when fetching the message.
     */
    private void showFetchError(ParseException error) {
        // The retry button reloads through ReloadClickListener; the error argument is not used for
        // the text.
        errorView.setErrorMessage(getText(R.string.errorCouldntFetchMessage));
        errorView.setButtonText(getText(R.string.retry));
        errorView.setOnButtonClickListener(new ReloadClickListener(this));

        showErrorBox();
    }

    /**
     * Error case: The edit could not be completed.
     * @param saveError The problem encountered when saving the changes to the message.
     * @param fetchError The problem encountered when fetching the message from server.
     */
    private void showConfirmError(ParseException saveError, Exception fetchError) {
        // A null saveError maps to -1 and shows the generic error. A validation error whose text
        // starts with this prefix offers to open the outbox instead.
        int code = saveError != null ? saveError.getCode() : -1;
        switch (code) {
            case ParseException.VALIDATION_ERROR:
                if (saveError.getMessage().startsWith("message modification not permitted in current status")) {
                    showCheckOutboxError();
                } else {
                    showGenericError();
                }
                break;
            default:
                showGenericError();
                break;
        }
        // The error text and button are set before the box is shown, so the box never appears with
        // old content.
        showErrorBox();
    }

    /**
     * Its button opens the outbox through OpenOutboxClickListener.
     */
    private void showCheckOutboxError() {
        errorView.setErrorMessage(getText(R.string.errorSomebodyPickedYourMessageWhileEditing));
        errorView.setButtonText(getString(R.string.checkOutbox));
        errorView.setOnButtonClickListener(new OpenOutboxClickListener(this));
    }

    /**
     * Its OK button only hides the box again.
     */
    private void showGenericError() {
        errorView.setErrorMessage(getText(R.string.errorConfirmMessageGeneric));
        errorView.setButtonText(getText(R.string.ok));
        errorView.setOnButtonClickListener(new HideErrorBoxClickListener(this));
    }

    /**
     * With a window, the box slides in using slideInFromBottom, which carries the
     * ComposeErrorAnimationListener set in onCreate. Without one the animation is skipped and
     * errorView.onGestureEnd() is called directly.
     */
    private void showErrorBox() {
        errorBox.setVisibility(View.VISIBLE);
        boolean animate = errorView.getWindowToken() != null;
        if (animate) {
            errorBox.clearAnimation();
            errorBox.startAnimation(slideInFromBottom);
        } else {
            errorView.onGestureEnd();
        }
    }

    /**
     * The box is set to GONE before the slide-out starts, so onBackPressed sees it closed
     * immediately.
     */
    final void hideErrorBox() {
        errorBox.setVisibility(View.GONE);
        errorBox.clearAnimation();
        errorBox.startAnimation(slideOutToBottom);
    }
}
