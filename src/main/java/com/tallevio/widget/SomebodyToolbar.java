/*
 * A Toolbar that reads theme colors once at construction and styles an optional custom title
 * TextView found after inflation. Titles get a custom typeface span and go to that view when it
 * exists, otherwise to the Toolbar's own title. The title color is the explicitly set color, or
 * the theme's primary text color while none has been set.
 */
package com.tallevio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.CustomTypefaceSpan;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;
import com.tallevio.fonts.SpanUtils;

public class SomebodyToolbar extends Toolbar {
    private int colorPrimary;
    private int colorPrimaryDark;
    private int textColorPrimary;
    private int colorDisabled;
    private int titleTextColor;
    private TextView titleView;

    public SomebodyToolbar(Context context) {
        super(context);
        initColors(getContext(), null, 0);
    }

    public SomebodyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(getContext(), attrs, 0);
    }

    public SomebodyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors(getContext(), attrs, defStyleAttr);
    }

    private void initColors(Context context, AttributeSet attrs, int defStyleAttr) {
        // The indexes 0, 1 and 2 read below follow the order of this attribute array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                R.attr.colorPrimary,
                R.attr.colorPrimaryDark,
                android.R.attr.textColorPrimary
        });

        // colorPrimary falls back to -1 when unset, while the other two fall back to color
        // resources.
        colorPrimary = a.getColor(0, -1);
        colorPrimaryDark = a.getColor(1, context.getResources().getColor(R.color.mainColorRose));
        textColorPrimary = a.getColor(2, context.getResources().getColor(R.color.mainColorGreen));
        a.recycle();

        colorDisabled = getResources().getColor(R.color.mainColorGrayLight);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleView = (TextView) findViewById(R.id.somebody_toolbar_title);
        if (titleView != null) {
            // This runs after the children are inflated, so any title set before this point went
            // to the Toolbar itself rather than this view.
            titleView.setTextColor(getTitleColor());
            titleView.setSelected(true);
            // The font loader is skipped in layout editor previews.
            if (!isInEditMode()) {
                FontLoader.applyFont(titleView, FontFace.BUBBLE, Typeface.NORMAL);
            }
        }
    }

    @Override
    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Exclusive-exclusive flags mean text later inserted at the span's edges does not take on
        // the font.
        final Spannable spannable = SpanUtils.applySpan(title, new CustomTypefaceSpan(FontFace.BUBBLE, Typeface.NORMAL), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (titleView != null) {
            titleView.setText(spannable);
        } else {
            super.setTitle(spannable);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        // Kept so getTitleColor can report it; 0 counts as unset there, so setting a fully
        // transparent color falls back to the theme text color.
        titleTextColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    public int getTitleColor() {
        return this.titleTextColor != 0 ? titleTextColor : textColorPrimary;
    }

    public int getColorPrimary() {
        return colorPrimary;
    }

    public int getColorPrimaryDark() {
        return colorPrimaryDark;
    }

    public int getColorDisabled() {
        return colorDisabled;
    }

    public int getTextColorPrimary() {
        return textColorPrimary;
    }

}
