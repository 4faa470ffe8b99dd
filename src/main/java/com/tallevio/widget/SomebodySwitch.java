package com.tallevio.widget;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.tallevio.android.R;

/**
 * CompoundButton with a track and a draggable thumb at the right end of the view, text to its
 * left. The thumb's color saturation follows its position, and accessibility reports it as a
 * Switch.
 */
public class SomebodySwitch extends CompoundButton {
    private static final int THUMB_ANIMATION_DURATION = 250;

    private Drawable thumbDrawable;
    private Drawable trackDrawable;

    /** Minimum width for the switch */
    private int switchMinWidth;

    /** Padding between the switch and its text */
    private int switchPadding;

    /** Whether the track is split by the thumb */
    private boolean splitTrack;

    /** Text to use when the switch is in the checked/"on" state */
    private CharSequence activeText;

    /** Text to use when the switch is in the unchecked/"off" state */
    private CharSequence inactiveText;

    /** left and right padding that the thumb was inset by + a broader hit area*/
    private int thumbInset;

    /** Width of the thumb without its padding */
    private int thumbWidth;

    private int minFlingVelocity;
    private VelocityTracker velocityTracker = VelocityTracker.obtain();

    /** Touch state: 0 idle, 1 pressed on the thumb, 2 dragging the thumb */
    private int touchMode;
    private int touchSlop;
    private float touchX;
    private float touchY;
    private int switchHeight;
    private int switchWidth;
    private ObjectAnimator thumbAnimator;
    private int switchLeft;
    private int switchRight;
    private int switchTop;
    private int switchBottom;
    /** Extra space added to the width of the switch */
    private int thumbRightInset;
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    private final Rect tempRect = new Rect();
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private boolean attachedToWindow;
    /** 0 if off, 1 if on */
    float thumbPosition;
    private boolean laidOut;

    private static final AnimatedProperty<SomebodySwitch> THUMB_POS_PROPERTY =
            new ThumbPositionProperty("thumbPos");

    public SomebodySwitch(Context context) {
        this(context, null);
    }

    public SomebodySwitch(Context context, AttributeSet attrs) {
        // Uses the app's switch style attribute as the default style.
        this(context, attrs, R.attr.somebodySwitchStyle);
    }

    public SomebodySwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle, 0);
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public SomebodySwitch(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initAttributes(context, attrs, defStyle, defStyleRes);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        final Resources res = getResources();
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SomebodySwitch, defStyle, defStyleRes);

        thumbDrawable = a.getDrawable(R.styleable.SomebodySwitch_android_thumb);
        if (thumbDrawable != null) {
            thumbDrawable.setCallback(this);
        }
        trackDrawable = a.getDrawable(R.styleable.SomebodySwitch_android_track);
        if (trackDrawable != null) {
            trackDrawable.setCallback(this);
        }
        switchMinWidth = a.getDimensionPixelSize(R.styleable.SomebodySwitch_android_switchMinWidth, 0);
        switchPadding = a.getDimensionPixelSize(R.styleable.SomebodySwitch_android_switchPadding, 0);
        splitTrack = a.getBoolean(R.styleable.SomebodySwitch_android_splitTrack, false);

        thumbInset = a.getDimensionPixelOffset(R.styleable.SomebodySwitch_thumbInset, 0);
        thumbRightInset = a.getDimensionPixelOffset(R.styleable.SomebodySwitch_thumbRightInset, 0);
        a.recycle();

        activeText = res.getText(R.string.active);
        inactiveText = res.getText(R.string.doNotDisturb);

        final ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        // Refresh display with current params
        refreshDrawableState();
        // Re-applies the current state so the thumb position and saturation match it; before
        // attach this jumps without animation.
        setChecked(isChecked());
    }

    /**
     * Sets the amount of space between the switch and its text.
     *
     * @param pixels Amount of space between the switch and its text
     */
    public void setSwitchPadding(int pixels) {
        switchPadding = pixels;
        requestLayout();
    }

    /**
     * Returns the amount of space between the switch and its text.
     *
     * @return Amount of space between the switch and its text
     */
    public int getSwitchPadding() {
        return switchPadding;
    }

    /**
     * Sets the minimum width for the switch.
     *
     * @param pixels Width in pixels
     */
    public void setSwitchMinWidth(int pixels) {
        switchMinWidth = pixels;
        requestLayout();
    }

    /**
     * Returns the minimum width for the switch.
     *
     * @return Minimum width for the switch
     */
    public int getSwitchMinWidth() {
        return switchMinWidth;
    }

    /**
     * Sets the drawable for the switch's track.
     *
     * @param track Drawable for the switch's track
     */
    public void setTrackDrawable(Drawable track) {
        if (trackDrawable != null) {
            trackDrawable.setCallback(null);
        }
        trackDrawable = track;
        if (track != null) {
            track.setCallback(this);
        }
        requestLayout();
    }

    /**
     * Sets the drawable for the switch's track.
     *
     * @param resId Resource identifier of a Drawable for the switch's track
     */
    public void setTrackResource(int resId) {
        setTrackDrawable(getContext().getResources().getDrawable(resId));
    }

    /**
     * Returns the drawable used for the switch's track.
     *
     * @return Drawable used for the switch's track
     */
    public Drawable getTrackDrawable() {
        return trackDrawable;
    }

    /**
     * Sets the drawable for use as the switch's thumb. The thumb is the piece
     * that the user drags back and forth to indicate the on/off state.
     *
     * @param thumb Drawable for the switch's thumb
     */
    public void setThumbDrawable(Drawable thumb) {
        if (thumbDrawable != null) {
            thumbDrawable.setCallback(null);
        }
        thumbDrawable = thumb;
        if (thumb != null) {
            // The current saturation filter is applied to the new thumb so it matches the thumb
            // position.
            thumb.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            thumb.setCallback(this);
        }
        requestLayout();
    }

    /**
     * Sets the drawable for use as the switch's thumb. The thumb is the piece
     * that the user drags back and forth to indicate the on/off state.
     *
     * @param resId Resource identifier of a Drawable for the switch's thumb
     */
    public void setThumbResource(int resId) {
        setThumbDrawable(getContext().getResources().getDrawable(resId));
    }

    /**
     * Returns the drawable used for the switch's thumb.
     *
     * @return Drawable used for the switch's thumb
     */
    public Drawable getThumbDrawable() {
        return thumbDrawable;
    }

    /**
     * Specifies whether the track should be split by the thumb. When true,
     * the thumb's bounds will be clipped out of the track drawable,
     * then the thumb will be drawn into the resulting gap.
     *
     * @param splitTrack Whether the track should be split by the thumb
     */
    public void setSplitTrack(boolean splitTrack) {
        this.splitTrack = splitTrack;
        invalidate();
    }

    /**
     * Returns whether the track should be split by the thumb.
     *
     * @return Whether the track should be split by the thumb
     */
    public boolean getSplitTrack() {
        return splitTrack;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int thumbWidth = 0;
        int trackHeight = 0;
        int thumbHeight = 0;

        final Rect tempRect = this.tempRect;
        if (thumbDrawable != null) {
            thumbDrawable.getPadding(tempRect);
            // Thumb width excludes the drawable's own padding.
            thumbWidth = thumbDrawable.getIntrinsicWidth() - tempRect.left
                    - tempRect.right;
            thumbHeight = thumbDrawable.getIntrinsicHeight();
        }
        this.thumbWidth = thumbWidth;
        if (trackDrawable != null) {
            trackDrawable.getPadding(tempRect);
            trackHeight = trackDrawable.getIntrinsicHeight();
        } else {
            // Without a track, its padding counts as zero.
            tempRect.setEmpty();
        }

        final int trackPaddingH = tempRect.left + tempRect.right;
        // Example: thumbWidth 20, track padding 4, right inset 6, inset 3 gives 20*2 + 4 + 6 + 3*2
        // = 56, unless switchMinWidth is larger.
        final int switchWidth = Math.max(switchMinWidth, thumbWidth * 2 + trackPaddingH + thumbRightInset + thumbInset * 2);
        final int switchHeight = Math.max(trackHeight, thumbHeight);

        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Super measures the text; height is raised to fit the switch, keeping the measured width
        // and its state bits.
        if (getMeasuredHeight() < switchHeight) {
            setMeasuredDimension(getMeasuredWidthAndState(), switchHeight);
        }
    }

    @Override
    public void onPopulateAccessibilityEvent(final AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);

        final CharSequence text = isChecked() ? activeText : inactiveText;
        if (text != null) {
            event.getText().add(text);
        }
    }

    /**
     * Requires a non-null thumb drawable. The comparisons are strict, so a touch exactly on an
     * edge misses.
     */
    private boolean isThumbHit(final float x, final float y) {
        final int thumbOffset = getThumbOffset();
        thumbDrawable.getPadding(tempRect);

        // Thumb bounds widened by the touch slop on every side.
        int offsetT = switchTop - touchSlop;
        int offsetL = thumbOffset + switchLeft - touchSlop + thumbInset;
        int offsetR = offsetL + thumbWidth + tempRect.left + tempRect.right + touchSlop;
        int offsetB = switchBottom + touchSlop;

        return x > offsetL && x < offsetR && y > offsetT && y < offsetB;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Every event feeds the tracker, so fling velocity covers the whole gesture.
        velocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                // Only an enabled press on the thumb arms a drag; anything else, or a switch
                // without a thumb, stays in mode 0 and the base class handles it as a tap.
                if (isEnabled() && thumbDrawable != null && isThumbHit(x, y)) {
                    touchMode = 1;
                    touchX = x;
                    touchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                switch (touchMode) {
                    case 1:
                        final float x = ev.getX();
                        final float y = ev.getY();
                        final float dx = Math.abs(x - touchX);
                        final float dy = Math.abs(y - touchY);
                        // Movement past the slop on either axis starts the drag. The parent is
                        // told not to intercept so a scrolling container cannot take the gesture.
                        if (dx > touchSlop || dy > touchSlop) {
                            touchMode = 2;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            touchX = x;
                            touchY = y;
                            return true;
                        }
                        break;

                    case 2:
                        final float moveX = ev.getX();
                        final int thumbScrollRange = getThumbScrollRange();
                        final float thumbScrollOffset = moveX - touchX;
                        float dPos;
                        // Finger movement as a fraction of the range: range 100 px and 25 px of
                        // movement give 0.25.
                        if (thumbScrollRange != 0) {
                            dPos = thumbScrollOffset / thumbScrollRange;
                        } else {
                            // Without a scroll range the thumb jumps to either end.
                            dPos = thumbScrollOffset > 0 ? 1 : -1;
                        }
                        final float newPos = clamp(thumbPosition + dPos, 0, 1);
                        // touchX advances only when the thumb moves. Movement past either end
                        // therefore builds up and must be undone before the thumb moves back.
                        if (newPos != thumbPosition) {
                            touchX = moveX;
                            setThumbPosition(newPos);
                        }
                        return true;
                }
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // After a drag, finishDrag sets the state and sends a cancel first, so the
                // following event is not treated as a click that toggles again.
                if (touchMode == 2) {
                    finishDrag(ev);
                    super.onTouchEvent(ev);
                    return true;
                }

                // The tracker is cleared so the next gesture's velocity does not include this one.
                touchMode = 0;
                velocityTracker.clear();
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    private void cancelTouch(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void finishDrag(MotionEvent ev) {
        touchMode = 0;

        // Commit the change if the event is up and not canceled.
        final boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();
        final boolean newState;
        if (commitChange) {
            // 1000 gives pixels per second, the same unit as minFlingVelocity. A fast fling
            // decides by direction, with right meaning on; otherwise the nearer half wins.
            velocityTracker.computeCurrentVelocity(1000);
            final float xvel = velocityTracker.getXVelocity();
            if (Math.abs(xvel) > minFlingVelocity) {
                newState = xvel > 0;
            } else {
                newState = getTargetCheckedState();
            }
        } else {
            newState = isChecked();
        }
        setChecked(newState);
        cancelTouch(ev);
    }

    private void animateThumbTo(boolean checked) {
        if (thumbAnimator != null) {
            // Before API 18 the old animator is cancelled here; later, setAutoCancel lets starting
            // the new one cancel it.
            if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN_MR2) {
                thumbAnimator.cancel();
            }
        }
        float endPosition = checked ? 1 : 0;
        thumbAnimator = ObjectAnimator.ofFloat(this, THUMB_POS_PROPERTY, endPosition);
        thumbAnimator.setDuration(THUMB_ANIMATION_DURATION);
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR2) {
            thumbAnimator.setAutoCancel(true);
        }
        thumbAnimator.start();
    }

    private void cancelAnimation() {
        if (thumbAnimator != null) {
            thumbAnimator.cancel();
        }
    }


    private boolean getTargetCheckedState() {
        // Strictly past halfway, so exactly 0.5 resolves to off.
        return thumbPosition > 0.5f;
    }

    /**
     * Saturation follows position: 0 is grayscale, 1 is full color. A new filter is set each time
     * because the filter copies the matrix when it is built.
     */
    final void setThumbPosition(float position) {
        thumbPosition = position;
        if (colorMatrix != null) {
            colorMatrix.setSaturation(position);
            if (thumbDrawable != null) {
                thumbDrawable.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        }
        invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedToWindow = false;
        laidOut = false;
    }

    @Override
    public boolean isAttachedToWindow() {
        // isAttachedToWindow and isLaidOut exist from API 19; below that the fields kept here
        // answer instead.
        return VERSION.SDK_INT >= VERSION_CODES.KITKAT ? super.isAttachedToWindow() : attachedToWindow;
    }

    @Override
    public boolean isLaidOut() {
        return VERSION.SDK_INT >= VERSION_CODES.KITKAT ? super.isLaidOut() : laidOut;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        final boolean isChecked = isChecked();
        // Animates only when visible and laid out; otherwise the thumb jumps and any running
        // animation is cancelled.
        if (isAttachedToWindow() && isLaidOut()) {
            animateThumbTo(isChecked);
        } else {
            // Immediately move the thumb to the new position.
            cancelAnimation();
            setThumbPosition(isChecked ? 1 : 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int opticalRight = 0;
        int opticalLeft = 0;
        if (thumbDrawable != null) {
            final Rect tempRect = this.tempRect;
            if (trackDrawable != null) {
                trackDrawable.getPadding(tempRect);
            } else {
                tempRect.setEmpty();
            }
            // Room for negative track padding on either side.
            opticalLeft = Math.max(0, 0 - tempRect.left);
            opticalRight = Math.max(0, 0 - tempRect.right);
        }

        // The switch sits at the right edge inside padding. Example: width 200, right padding 10,
        // switchWidth 56 gives right 190 and left 134.
        final int right = getWidth() - getPaddingRight() - opticalRight;
        final int left = right - switchWidth + opticalLeft + opticalRight;

        final int switchTop;
        final int switchBottom;
        switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                // Example: top padding 4, height 48, bottom padding 4, switchHeight 30 gives (4 +
                // 48 - 4) / 2 - 15 = 9.
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 -
                        switchHeight / 2;
                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();
                switchTop = switchBottom - switchHeight;
                break;
        }

        this.switchLeft = left;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = right;

        // Read by isLaidOut below API 19; reset on detach.
        laidOut = true;
    }

    /**
     * Bounds are set before super.draw so the background and onDraw use the current thumb
     * position.
     */
    @Override
    public void draw(Canvas canvas) {
        final Rect tempRect = this.tempRect;
        final int switchLeft = this.switchLeft;
        final int switchTop = this.switchTop;
        final int switchRight = this.switchRight;
        final int switchBottom = this.switchBottom;

        int switchInnerLeft = switchLeft + getThumbOffset() + thumbInset;

        // Position the track
        if (trackDrawable != null) {
            trackDrawable.getPadding(tempRect);
            switchInnerLeft += tempRect.left;
            trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        }
        if (thumbDrawable != null) {
            thumbDrawable.getPadding(tempRect);
            // The thumb's padding extends outside its inner width on both sides.
            final int thumbInnerLeft = switchInnerLeft - tempRect.left;
            final int thumbInnerRight = switchInnerLeft + thumbWidth + tempRect.right;
            thumbDrawable.setBounds(thumbInnerLeft, switchTop, thumbInnerRight, switchBottom);

            // Limit the background hotspot to the thumb
            Drawable background = getBackground();
            if (background != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                background.setHotspotBounds(thumbInnerLeft, switchTop,
                        thumbInnerRight, switchBottom);
            }
        }

        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final Rect padding = tempRect;
        final Drawable trackDrawable = this.trackDrawable;
        if (trackDrawable != null) {
            trackDrawable.getPadding(padding);
        } else {
            padding.setEmpty();
        }

        final int switchTop = this.switchTop + padding.top;
        final int switchBottom = this.switchBottom - padding.bottom;

        final Drawable thumbDrawable = this.thumbDrawable;
        if (trackDrawable != null) {
            if (splitTrack && thumbDrawable != null) {
                // tempRect is reused to hold the thumb bounds; DIFFERENCE cuts them out of the
                // track before it is drawn.
                thumbDrawable.copyBounds(padding);

                final int saveCount = canvas.save();
                canvas.clipRect(padding, Region.Op.DIFFERENCE);
                trackDrawable.draw(canvas);
                canvas.restoreToCount(saveCount);
            } else {
                trackDrawable.draw(canvas);
            }
        }

        final int saveCount = canvas.save();

        if (thumbDrawable != null) {
            thumbDrawable.draw(canvas);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getCompoundPaddingLeft() {
        return super.getCompoundPaddingLeft();
    }

    @Override
    public int getCompoundPaddingRight() {
        // Reserves the switch width so text never overlaps it; switchPadding is added only when
        // there is text.
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += switchPadding;
        }
        return padding;
    }

    private int getThumbOffset() {
        // Rounds to the nearest pixel: position 0.5 on a 25 px range gives (int) 13.0 = 13.
        return (int) (thumbPosition * getThumbScrollRange() + 0.5f);
    }

    private int getThumbScrollRange() {
        // Example: switchWidth 56, thumbWidth 20, inset 3, track padding 4 gives 56 - 20 - 6 - 4 =
        // 26. Without a track the range is 0 and a drag jumps to either end.
        if (trackDrawable != null) {
            Rect padding = tempRect;
            trackDrawable.getPadding(padding);
            int trackPadding = padding.left + padding.right;
            return switchWidth - thumbWidth - thumbInset * 2 - trackPadding;
        } else {
            return 0;
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the checked state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        final int[] myDrawableState = getDrawableState();

        // Set the state of the Drawable
        // Drawable may be null when checked state is set from XML, from super constructor
        if (thumbDrawable != null) {
            thumbDrawable.setState(myDrawableState);
        }
        if (trackDrawable != null) {
            trackDrawable.setState(myDrawableState);
        }

        invalidate();
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);

        // Pass along the hotspot
        if (thumbDrawable != null) {
            thumbDrawable.setHotspot(x, y);
        }
        if (trackDrawable != null) {
            trackDrawable.setHotspot(x, y);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || (who == thumbDrawable) || (who == trackDrawable);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (thumbDrawable != null) {
            thumbDrawable.jumpToCurrentState();
        }
        if (trackDrawable != null) {
            trackDrawable.jumpToCurrentState();
        }

        // Ends a running animation so the thumb snaps to its final position along with the
        // drawables.
        if (thumbAnimator != null && thumbAnimator.isRunning()) {
            thumbAnimator.end();
            thumbAnimator = null;
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reported as a Switch so accessibility services announce it as one.
        event.setClassName(Switch.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(Switch.class.getName());
        // The on or off text is appended after any existing text, separated by a space.
        final CharSequence switchText = isChecked() ? activeText : inactiveText;
        if (!TextUtils.isEmpty(switchText)) {
            final CharSequence oldText = info.getText();
            if (TextUtils.isEmpty(oldText)) {
                info.setText(switchText);
            } else {
                StringBuilder newText = new StringBuilder();
                newText.append(oldText).append(' ').append(switchText);
                info.setText(newText);
            }
        }
    }

}
