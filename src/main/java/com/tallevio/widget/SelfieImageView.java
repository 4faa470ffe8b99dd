/*
 * An image view that crops its picture to fill, sits on a placeholder background and paints a
 * tinted frame drawable over the image after the normal draw. The frame tint comes from a styled
 * attribute or a setter. If the color list is stateful, the tint is reapplied whenever the
 * drawable state changes. The frame is not drawn when its color is a single transparent value.
 * Images load through a request builder into this view, and a null source cancels any pending load
 * and clears the picture.
 */
package com.tallevio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tallevio.App;
import com.tallevio.DrawableTinter;
import com.tallevio.android.R;

public class SelfieImageView extends ImageView {
    private Drawable frameDrawable;
    private ColorStateList frameColor;

    public SelfieImageView(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public SelfieImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public SelfieImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle, 0);
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public SelfieImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initAttributes(context, attrs, defStyle, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        setScaleType(ScaleType.CENTER_CROP);

        setBackgroundResource(R.drawable.profilepicture_placeholder);

        Resources resources = context.getResources();
        // mutate() gives this view its own drawable state, so tinting it does not change other
        // users of the same resource.
        frameDrawable = resources.getDrawable(R.drawable.profilepicture_frame).mutate();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelfieImageView, defStyle, defStyleRes);
        // This is null when the attribute is absent, which leaves the frame untinted but still
        // drawn.
        frameColor = a.getColorStateList(R.styleable.SelfieImageView_frameColor);
        a.recycle();
        applyFrameTint();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a stateful list can yield a different color for a new state, so other lists skip
        // the re-tint and redraw.
        if (frameColor != null && frameColor.isStateful()) {
            applyFrameTint();
            invalidate();
        }
    }

    private void applyFrameTint() {
        if (frameColor != null) {
            DrawableTinter.tint(
                    frameDrawable,
                    frameColor.getColorForState(getDrawableState(), frameColor.getDefaultColor()));
        }

    }

    /**
     * Sets the outer frame tint color
     *
     * @param color tint of the frame drawn over the Profile image
     */
    public void setFrameColor(int color) {
        frameColor = ColorStateList.valueOf(color);
        applyFrameTint();
        invalidate();
    }

    /**
     * Sets the outer frame tint color state list.
     *
     * @param tint color state list of the frame drawn over the Profile image
     */
    public void setFrameColor(ColorStateList tint) {
        frameColor = tint;
        applyFrameTint();
        invalidate();
    }

    public void setImageUrl(String url, int size) {
        if (url == null) {
            // Null cancels any in-flight load and clears the image instead of starting a request.
            clearImage();
        } else {
            ImageRequestBuilder.createRequest(getContext(), url, size, 0).into(this);
        }
    }

    public void setImageUri(Uri uri, int size) {
        if (uri == null) {
            clearImage();
        } else {
            ImageRequestBuilder.createRequest(getContext(), uri, size, 0).into(this);
        }
    }


    public void clearImage() {
        App.getPicasso(getContext())
           .cancelRequest(this);
        setImageDrawable(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The frame is skipped only when the color is one fixed value of 0 (fully transparent);
        // with no color set, the untinted frame is still drawn.
        if (frameColor == null || frameColor.isStateful() || frameColor.getDefaultColor() != 0) {
            // The frame copies the background's bounds so it lines up with the placeholder.
            frameDrawable.setBounds(getBackground().getBounds());
            frameDrawable.draw(canvas);
        }
    }
}
