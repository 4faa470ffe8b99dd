/*
 * Lets the user compose a message body in a FrameLayout inflated from message_write. The body
 * input holds plain text plus action chips: setBody turns matches of Message.actionPattern into
 * chips, the add-action dialog or insertActionText adds more, and getBody serializes them back to
 * a trimmed string. The layout switches between a normal mode, with thumbnail and comic image, and
 * a keyboard mode, with the add-action button, judged from the window's visible height in
 * updateKeyboardLayout. Whether the dialog was open and which mode was active carry over across
 * recreation through SavedState.
 */
package com.tallevio.message.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseFile;
import com.tallevio.android.R;
import com.tallevio.fonts.CustomToast;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.message.Message;
import com.tallevio.message.actions.ChipMarkup;
import com.tallevio.message.actions.ChipRange;
import com.tallevio.message.actions.TextWithActionTextView;
import com.tallevio.widget.DialogHeaderFactory;
import com.tallevio.widget.SelfieImageView;

import java.util.regex.Matcher;

public class MessageWriteView extends FrameLayout implements View.OnClickListener,
        DialogInterface.OnClickListener {

    private TextView introText;
    private ProgressBar progressBar;
    private View writeBox;
    private View addActionComicBox;
    private TextWithActionTextView bodyInput;
    private Button addActionButton;
    private SelfieImageView thumbnailImage;
    private ImageView comicImage;
    private View easterEggArea;
    private int thumbnailSize;
    /**
     * The currently held action dialog, or null; it is set to null once dismissed through
     * dismissDialog.
     */
    private com.alertdialogpro.AlertDialogPro actionDialog;
    /**
     * Package-private rather than private, so classes in this package can reach it; it may be
     * null, in which case custom-action requests are dropped.
     */
    MessageWriteListener writeListener;
    /**
     * Mirrors the last mode applied by showKeyboardLayout or showNormalLayout and is saved across
     * recreation.
     */
    private boolean keyboardShown;
    /**
     * Reused by isKeyboardVisible, so each check fills the same Rect instead of allocating a new
     * one.
     */
    private final Rect visibleFrame = new Rect();
    /**
     * Kept in final fields so that the exact instances registered on attach can be removed on
     * detach.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new MessageWriteViewLayoutListener(this);
    private final TextWatcher textWatcher = new WriteTextWatcher(this);

    public MessageWriteView(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public MessageWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public MessageWriteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageWriteView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The add-action button starts INVISIBLE, which keeps its space in the layout, and appears
     * once keyboard mode is applied. thumbnailSize is the pixel size passed with the user image
     * URL.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.message_write, this);
        bindViews();
        addActionButton.setVisibility(View.INVISIBLE);
        thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.sizeThumbnailUserItem);
    }

    /**
     * dialogShowing is true only when a dialog exists and is on screen; only this flag is saved,
     * not the dialog itself.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.dialogShowing = actionDialog != null && actionDialog.isShowing();
        ss.keyboardShown = keyboardShown;
        return ss;
    }

    /**
     * State not produced by this class goes straight to the superclass. Otherwise the dialog is
     * rebuilt from scratch if it was open, and the add-action button visibility is set to match
     * the saved mode.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        if (ss.dialogShowing) {
            showActionDialog();
        }
        keyboardShown = ss.keyboardShown;
        addActionButton.setVisibility(keyboardShown ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Registers the layout listener and the text watcher, and runs one keyboard check right away,
     * so the mode matches the window without waiting for a layout callback.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        this.updateKeyboardLayout();
        bodyInput.addTextChangedListener(textWatcher);
    }

    /**
     * Undoes what onAttachedToWindow registered, so a detach followed by a reattach does not leave
     * two copies of the listener or watcher. removeOnGlobalLayoutListener only exists from API 16,
     * so older versions use the deprecated removeGlobalOnLayoutListener. Any open action dialog is
     * dismissed and its field cleared.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bodyInput.removeTextChangedListener(textWatcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
        dismissDialog(actionDialog);
    }

    public void setWriteListener(MessageWriteListener listener) {
        writeListener = listener;
    }

    /**
     * The easterEggArea view gets its own click listener, while the add-action button routes to
     * this view's onClick.
     */
    private void bindViews() {
        introText = (TextView) findViewById(R.id.txtBodyIntro);
        progressBar = (ProgressBar) findViewById(R.id.progressWriteMessage);
        writeBox = findViewById(R.id.boxWriteMessage);
        addActionComicBox = findViewById(R.id.boxAddActionComic);
        bodyInput = (TextWithActionTextView) findViewById(R.id.inputMessageBody);
        addActionButton = (Button) findViewById(R.id.btnAddAction);
        thumbnailImage = (SelfieImageView) findViewById(R.id.imgThumbnail);
        comicImage = (ImageView) findViewById(R.id.imgComic);
        easterEggArea = findViewById(R.id.stuff);
        addActionButton.setOnClickListener(this);
        easterEggArea.setOnClickListener(new EasterEggClickListener(this));
        FontLoader.applyFont(introText, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(bodyInput, FontFace.VAUD, Typeface.NORMAL);
        FontLoader.applyFont(addActionButton, FontFace.POPPED, Typeface.NORMAL);
    }

    @Override
    public void onClick(View v) {
        if (v == addActionButton) {
            onAddActionClicked();
        }
    }

    private void onAddActionClicked() {
        showActionDialog();
    }

    /**
     * Any previous dialog is dismissed first, so at most one action dialog is held at a time. The
     * list is inflated with this view as parent only to resolve layout parameters; it is not
     * attached to this view. The adapter must exist before the dialog, because the dialog's view
     * contains its list, so it receives the dialog afterwards through setDialog.
     */
    private void showActionDialog() {
        dismissDialog(actionDialog);
        View dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_actions_list, this, false);
        RecyclerView recycleView = (RecyclerView)
                dialogView.findViewById(R.id.recycleView);
        recycleView.setLayoutManager(new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.VERTICAL,
                false));
        String[] values = getContext().getResources().getStringArray(
                R.array.messageActions);
        ActionAdapter adapter = new ActionAdapter(getContext(), values, this);
        recycleView.setAdapter(adapter);
        actionDialog = new com.alertdialogpro.AlertDialogPro.Builder(getContext())

                .setCustomTitle(createDialogTitle(getContext().getText(R.string.choseAnAction),
                        R.layout.dialog_custom_blue_title))
                .setView(dialogView)
                .setCancelable(true)
                .setOnCancelListener(new MessageWriteViewCancelListener(this))
                .setOnDismissListener(new MessageWriteViewDismissListener(this))
                .create();
        adapter.setDialog(actionDialog);
        actionDialog.show();
    }

    private View createDialogTitle(CharSequence text, int layoutId) {
        return DialogHeaderFactory.create(getContext(), text, layoutId);
    }

    /**
     * When the dialog is the current one, actionDialog is cleared before dismissing, so a later
     * dismissDialog(actionDialog) sees null and does nothing. Other dialogs are dismissed without
     * touching the field, and a null dialog is ignored.
     */
    void dismissDialog(DialogInterface dialog) {
        if (dialog != null) {
            if (dialog == actionDialog) {
                actionDialog = null;
            }

            dialog.dismiss();
        }
    }

    /**
     * A null recipient becomes "" in the intro text. The sender is passed through unchanged.
     */
    public void setRecipientText(String sender, String recipient) {
        introText.setText(getContext().getString(
            R.string.format_recipient_questionMarkItsMe_sender,
            recipient == null ? "" : recipient,
            sender));
    }

    /**
     * For a non-empty body, every match of Message.actionPattern becomes a chip range spanning the
     * whole match, with capture group 1 as the chip's text. The markup goes to the input together
     * with the unchanged text. A null or empty body is set as plain text with no chips.
     */
    public void setBody(String body) {
        if (body != null && body.length() != 0) {
            ChipMarkup markup = new ChipMarkup();
            markup.text = body;
            Matcher m = Message.actionPattern.matcher(body);
            while (m.find()) {
                ChipRange range = new ChipRange();
                range.start = m.start();
                range.end = m.end();
                range.text = m.group(1);
                markup.chips.add(range);
            }
            bodyInput.setTextWithActions(markup);
        } else {
            bodyInput.setText(body);
        }
    }

    public String getBody() {
        // A MessageActionFormatter serializes the chips back to text, and the result is trimmed,
        // so a body made only of whitespace comes back as an empty string.
        return bodyInput.serialize(new MessageActionFormatter(this)).trim();
    }

    /**
     * Puts the error on the input field and also shows a short toast.
     */
    public void showEmptyBodyError() {
        bodyInput.setError(getContext().getText(
                R.string.inputErrorEmptyMessage));
        CustomToast.make(
                getContext(),
                R.string.toastErrorEmptyMessage,
                Toast.LENGTH_SHORT)
            .show();
    }

    /**
     * A null image clears the thumbnail instead of leaving the previous one.
     */
    public void setUserImage(ParseFile image) {
        if (image != null) {
            thumbnailImage.setImageUrl(image.getUrl(), thumbnailSize);
        } else {
            thumbnailImage.clearImage();
        }
    }

    /**
     * The progress bar and the write box are exclusive: one is VISIBLE while the other is GONE.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        writeBox.setVisibility(View.GONE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        writeBox.setVisibility(View.VISIBLE);
    }

    /**
     * Row 0 is the custom action and goes to writeListener.onCustomActionRequested(). Any other
     * row inserts that entry of R.array.messageActions as a chip. which must stay within that
     * array.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before the choice is handled, so actionDialog is already cleared
        // when the chip is inserted or the listener runs.
        dismissDialog(dialog);
        if (which == 0) {
            notifyCustomActionRequested();
        } else {
            String[] values = getContext().getResources().getStringArray(
                    R.array.messageActions);
            // For which = 2 the third entry of the array is inserted as a chip.
            String value = values[which];
            insertActionText(value);
        }
    }

    private void notifyCustomActionRequested() {
        if (writeListener != null) {
            writeListener.onCustomActionRequested();
        }
    }

    /**
     * Adds value as a chip through the input's insertChip; the dialog choice uses it, and it is
     * also public.
     */
    public void insertActionText(String value) {
        bodyInput.insertChip(value);
    }

    // The keyboard counts as open when the visible frame is below 75% of the root view's height.
    private boolean isKeyboardVisible() {
        // For a root view 1920 px tall the threshold is (int)(1920 × 0.75) = 1440, so a visible
        // frame of 1000 px counts as keyboard open and one of 1800 px does not.
        int prevHeight = getRootView().getHeight();
        getRootView().getWindowVisibleDisplayFrame(visibleFrame);
        return visibleFrame.height() < (int)(prevHeight * 0.75d);
    }

    /**
     * Rechecks the mode each time the reported visibility is VISIBLE; other visibility changes
     * leave the layout as it is.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            updateKeyboardLayout();
        }
    }

    /**
     * Skips the check while this view is not VISIBLE or has no root view. It is package-private
     * and final, so other classes in this package can call it.
     */
    final void updateKeyboardLayout() {
        if (getVisibility() == VISIBLE && getRootView() != null) {
            if (isKeyboardVisible()) {
                showKeyboardLayout();
            } else {
                showNormalLayout();
            }
        }
    }

    /**
     * Keyboard mode hides the thumbnail, the comic image and the easterEggArea view, shows the
     * add-action button and paints the box yellow.
     */
    private void showKeyboardLayout() {
        thumbnailImage.setVisibility(View.GONE);
        addActionButton.setVisibility(View.VISIBLE);
        comicImage.setVisibility(View.GONE);
        easterEggArea.setVisibility(View.GONE);
        addActionComicBox.setBackgroundColor(getContext().getResources().getColor(R.color.mainColorYellow));
        keyboardShown = true;
    }

    private void showNormalLayout() {
        thumbnailImage.setVisibility(View.VISIBLE);
        comicImage.setVisibility(View.VISIBLE);
        easterEggArea.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the button's space reserved in normal mode.
        addActionButton.setVisibility(View.INVISIBLE);
        // Transparent removes the yellow background set for keyboard mode.
        addActionComicBox.setBackgroundColor(Color.TRANSPARENT);
        keyboardShown = false;
    }

    /**
     * Hides the soft keyboard for the window holding the body input; flag 0 requests no special
     * behaviour.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(bodyInput.getWindowToken(), 0);
    }

    /**
     * Adds the two flags to the superclass state. writeToParcel writes dialogShowing, then
     * keyboardShown, as the ints 1 or 0, and the Parcel constructor must read them in that same
     * order; any int other than 1 reads as false. CREATOR is the static field Android requires to
     * rebuild the object.
     */
    static class SavedState extends View.BaseSavedState {

        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        boolean dialogShowing;
        boolean keyboardShown;

        public SavedState(Parcel source) {
            super(source);
            this.dialogShowing = source.readInt() == 1;
            this.keyboardShown = source.readInt() == 1;
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.dialogShowing ? 1 : 0);
            out.writeInt(this.keyboardShown ? 1 : 0);
        }
    }
}
