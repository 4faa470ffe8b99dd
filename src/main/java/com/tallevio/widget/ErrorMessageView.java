/*
 * Builds a vertical, centered error panel from an inflated layout holding a mouth widget, a
 * message text and a button, and exposes a setter for each. Gesture start and end are forwarded to
 * the mouth, and each attach to a window starts the mouth's gesture-end animation. Callers can
 * append extra views after the inflated content.
 */
package com.tallevio.widget;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

public class ErrorMessageView extends LinearLayout implements GestureListener {
    private MouthWidget mouth;
    private TextView errorText;
    private View spacer;
    private Button errorButton;

    public ErrorMessageView(Context context) {
        super(context);
        initLayout();
    }

    public ErrorMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ErrorMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ErrorMessageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
        // A LayoutTransition animates children appearing and disappearing, such as the button or
        // the spacer changing visibility.
        setLayoutTransition(new LayoutTransition());
        setGravity(Gravity.CENTER);
        // Converts 60 dp to pixels for this display; at density 2.0 this gives 120 px of bottom
        // padding.
        int paddingBottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        setPadding(0, 0, 0, paddingBottom);
        inflate(getContext(), R.layout.error_message_content, this);
        findViews();
    }

    private void findViews() {
        mouth = (MouthWidget) findViewById(R.id.mouth);
        errorText = (TextView) findViewById(R.id.txtErrorMessage);
        spacer = findViewById(R.id.viewSpacer);
        errorButton = (Button) findViewById(R.id.btnError);
        // Font loading is skipped in the layout editor preview.
        if(!isInEditMode()) {
            FontLoader.applyFont(errorText, FontFace.POPPED, Typeface.NORMAL);
            FontLoader.applyFont(errorButton, FontFace.POPPED, Typeface.NORMAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs the mouth's gesture-end animation each time the panel is attached, which makes the
        // mouth visible.
        mouth.onGestureEnd();
    }

    @Override
    public void onGestureStart() {
        mouth.onGestureStart();
    }

    @Override
    public void onGestureEnd() {
        mouth.onGestureEnd();
    }

    public void setMouthType(int mouthType) {
        mouth.setMouthType(mouthType);
    }

    @Override
    public void setTooltipText(CharSequence text) {
        // Routes the text to the mouth's tooltip. super is not called, so this view's own tooltip
        // text is never set.
        mouth.setTooltipText(text);
    }

    public void setShowButtonOnBottom(boolean showButtonOnBottom) {
        // GONE takes the spacer out of the vertical layout entirely, while VISIBLE gives its space
        // back.
        spacer.setVisibility(showButtonOnBottom ? View.VISIBLE : View.GONE);
    }

    public void setErrorMessage(CharSequence errorMessage) {
        errorText.setText(errorMessage);
    }

    public void setButtonText(CharSequence text) {
        errorButton.setText(text);
    }

    public void setOnButtonClickListener(OnClickListener l) {
        errorButton.setOnClickListener(l);
    }

    public boolean isButton(View v) {
        // Compares by identity, which lets a click handler shared by several views pick out this
        // button.
        return errorButton == v;
    }

    public void setButtonVisibility(int visibility) {
        errorButton.setVisibility(visibility);
    }

    public int getButtonVisibility() {
        return errorButton.getVisibility();
    }

    public void addContent(View contentView) {
        // addView appends after all the inflated children, so in this vertical layout the view
        // goes last, above the 60 dp bottom padding.
        addView(contentView);
    }
}
