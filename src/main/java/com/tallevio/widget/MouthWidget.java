/*
 * Shows an animated mouth image with a tooltip text bubble, in one of four styles chosen by
 * mouthType. initView reads attributes for the style, an optional top margin, and the tooltip's
 * text size, background, text and padding. The style also picks the default margin and text size.
 * Outside the layout editor the image and tooltip start hidden; onGestureEnd shows the image and
 * starts the style's animation with an end action, and onGestureStart hides both. setMouthType
 * switches style at any time and lays the widget out again, and layout throws unless the widget is
 * wrap_content in both directions.
 */
package com.tallevio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevio.android.R;
import com.tallevio.fonts.FontFace;
import com.tallevio.fonts.FontLoader;

public class MouthWidget extends FrameLayout implements GestureListener {
    // 1: error, 2: question, 3: exclamation, any other value: standard
    private int mouthType;
    /**
     * Top margin from the mouthTopMargin attribute, in pixels; zero means the style's default
     * margin is used.
     */
    private int customTopMargin;
    private ImageView image;
    /**
     * Tooltip bubble; every gesture start or end in this class hides it.
     */
    TextView tooltip;
    /**
     * Tooltip padding in pixels. Each value defaults to its dimension resource when the attribute
     * is absent, and both sides share one value.
     */
    private int tooltipPaddingTop;
    private int tooltipPaddingBottom;
    private int tooltipPaddingSide;

    public MouthWidget(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public MouthWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public MouthWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MouthWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        inflate(context, R.layout.mouth, this);
        image = (ImageView) findViewById(R.id.imgMouth);
        tooltip = (TextView) findViewById(R.id.txtMouthTooltip);

        TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.MouthWidget, defStyleAttr, defStyleRes);
        // A missing type gives 0, which selects the standard mouth.
        mouthType = typedAttrs.getInt(R.styleable.MouthWidget_mouthType, 0);
        float tooltipTextSize = typedAttrs.getDimension(R.styleable.MouthWidget_mouthTooltipTextSize, 0);
        Drawable tooltipBackground = typedAttrs.getDrawable(R.styleable.MouthWidget_mouthTooltipBackground);
        CharSequence tooltipText = typedAttrs.getText(R.styleable.MouthWidget_mouthTooltipText);
        customTopMargin = typedAttrs.getDimensionPixelSize(R.styleable.MouthWidget_mouthTopMargin, 0);
        tooltipPaddingTop = typedAttrs.getDimensionPixelSize(R.styleable.MouthWidget_mouthTooltipPaddingTop, context.getResources().getDimensionPixelSize(R.dimen.mouthTooltipPaddingTop));
        tooltipPaddingBottom = typedAttrs.getDimensionPixelSize(R.styleable.MouthWidget_mouthTooltipPaddingBottom, context.getResources().getDimensionPixelSize(R.dimen.mouthTooltipPaddingBottom));
        tooltipPaddingSide = typedAttrs.getDimensionPixelSize(R.styleable.MouthWidget_mouthTooltipPaddingSide, context.getResources().getDimensionPixelSize(R.dimen.mouthTooltipPaddingSide));
        typedAttrs.recycle();

        // Runs after mouthType is read, because the default margin depends on the style.
        applyTopMargin();

        // A positive attribute size wins. When the attribute is absent, getDimension returns 0 and
        // the style's default size is used.
        if (tooltipTextSize > 0) {
            setTooltipTextSize(tooltipTextSize);
        } else {
            updateTooltipTextSize();
        }

        tooltip.setText(tooltipText);
        if (tooltipBackground != null) {
            // setBackground exists from API 16; older versions use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tooltip.setBackground(tooltipBackground);
            } else {
                //noinspection deprecation
                tooltip.setBackgroundDrawable(tooltipBackground);
            }
        }
        tooltip.setPadding(tooltipPaddingSide, tooltipPaddingTop, tooltipPaddingSide, tooltipPaddingBottom);

        // At runtime both parts start hidden until onGestureEnd. In the layout editor a static
        // image for the style is shown instead.
        if (!isInEditMode()) {
            image.setVisibility(INVISIBLE);
            tooltip.setVisibility(INVISIBLE);
            FontLoader.applyFont(tooltip, FontFace.POPPED, Typeface.NORMAL);
        }
        else switch(mouthType) {
            case 1:
                image.setImageResource(R.drawable.mouth_error_2);
                break;
            case 2:
                image.setImageResource(R.drawable.mouth_question_2);
                break;
            case 3:
                image.setImageResource(R.drawable.mouth_exclamation_2);
                break;
            default:
                image.setImageResource(R.drawable.mouth_default_1);
                break;
        }
    }

    private void applyTopMargin() {
        // The image's parameters are changed in place. setMouthType follows the change with
        // requestLayout.
        LayoutParams imgLayout = (LayoutParams) image.getLayoutParams();
        if (customTopMargin != 0) {
            // Any non-zero custom margin overrides the style. For example, with no custom margin,
            // type 3 gets mouthMarginTopBig and type 1 gets mouthMarginTop.
            imgLayout.topMargin = customTopMargin;
        } else {
            switch (mouthType) {
                case 2:
                case 3:
                    imgLayout.topMargin = getResources().getDimensionPixelSize(R.dimen.mouthMarginTopBig);
                    break;
                default:
                    imgLayout.topMargin = getResources().getDimensionPixelSize(R.dimen.mouthMarginTop);
                    break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Both dimensions must be WRAP_CONTENT; match_parent or a fixed size on either side throws
        // on the first layout pass.
        if (layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            throw new IllegalStateException("Anything different by width=wrap_content, height=wrap_content is not supported for MouthWidget");
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onGestureStart() {
        image.setVisibility(INVISIBLE);
        tooltip.setVisibility(INVISIBLE);
    }

    @Override
    public void onGestureEnd() {
        image.setVisibility(VISIBLE);
        // The tooltip stays hidden while the animation starts, and this method never shows it.
        tooltip.setVisibility(INVISIBLE);
        final AnimationDrawable face;
        switch(mouthType) {
            case 1:
                face = (AnimationDrawable)getContext().getResources().getDrawable(R.drawable.gif_mouth_error);
                break;
            case 2:
                face = (AnimationDrawable)getContext().getResources().getDrawable(R.drawable.gif_mouth_question);
                break;
            case 3:
                face = (AnimationDrawable)getContext().getResources().getDrawable(R.drawable.gif_mouth_exclamation);
                break;
            default:
                // Each call loads a new animation for the current style, so it plays from its
                // first frame.
                face = (AnimationDrawable)getContext().getResources().getDrawable(R.drawable.gif_mouth_standard);
        }
        image.setImageDrawable(face);
        // Started through AnimationDrawableUtils with a MouthAnimationEndAction bound to this
        // widget, rather than by a plain start.
        AnimationDrawableUtils.startWithEndAction(face, new MouthAnimationEndAction(this));
    }

    @Override
    public void setTooltipText(CharSequence text) {
        tooltip.setText(text);
    }

    /**
     * Changes the mouth type. A running animation is restarted; a finished one is replaced by the
     * new type's static image.
     */
    public void setMouthType(int mouthType) {
        if(this.mouthType == mouthType) return;

        this.mouthType = mouthType;

        // Only an AnimationDrawable takes part in the image update. A static image, such as the
        // layout editor's or one swapped in after a finished animation, keeps showing until the
        // next gesture end, though the size and margin below still change.
        Drawable drawable = image.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable oldFace = (AnimationDrawable)drawable;
            if(!oldFace.isRunning()) {
                // Finished means stopped on the last frame, for example index 7 of 8 frames. A
                // stopped animation on any other frame keeps that frame.
                boolean finished = oldFace.getCurrent() == oldFace.getFrame(oldFace.getNumberOfFrames() - 1);
                if(finished) {
                    switch(this.mouthType) {
                        case 1:
                            image.setImageResource(R.drawable.mouth_error_2);
                            break;
                        case 2:
                            image.setImageResource(R.drawable.mouth_question_2);
                            break;
                        case 3:
                            image.setImageResource(R.drawable.mouth_exclamation_2);
                            break;
                        default:
                            image.setImageResource(R.drawable.mouth_default_1);
                            break;
                    }
                }
            }
            else {
                // Restart animation.
                onGestureStart();
                onGestureEnd();
            }
        }
        // Runs whenever the type changed. The tooltip size is reset to the new style's default,
        // replacing any size from the attribute, while a custom margin is kept; requestLayout
        // makes the in-place margin change take effect.
        updateTooltipTextSize();
        applyTopMargin();
        requestLayout();
    }

    public void setTooltipTextSize(float sizeInPixels) {
        // Pixel units keep the size from being scaled again for density or font scale.
        tooltip.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeInPixels);
    }

    public void updateTooltipTextSize() {
        // Types 1 and 3 get mouthTooltipTextSize, and type 2 or any other value gets
        // mouthTooltipTextSizeSmall. getDimension already returns pixels.
        switch (mouthType) {
            case 1:
            case 3:
                setTooltipTextSize(getContext().getResources().getDimension(R.dimen.mouthTooltipTextSize));
                break;
            default:
                setTooltipTextSize(getContext().getResources().getDimension(R.dimen.mouthTooltipTextSizeSmall));
                break;
        }
    }
}
