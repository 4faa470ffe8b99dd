package com.tallevio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field that can switch between an editable input and read-only text. In view mode it takes
 * no focus, shows no cursor and drops its input background; edit mode puts the background back.
 */
public class SomebodyEditText extends EditText {
    private Drawable editBackground;

    public SomebodyEditText(Context context) {
        super(context);
        editBackground = getBackground();
    }

    public SomebodyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        editBackground = getBackground();
    }

    public SomebodyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        editBackground = getBackground();
    }

    public void setUIEditMode(boolean editMode) {
        setFocusable(editMode);
        setFocusableInTouchMode(editMode);
        setCursorVisible(editMode);
        setBackgroundDrawable(editMode ? editBackground : null);
    }
}
