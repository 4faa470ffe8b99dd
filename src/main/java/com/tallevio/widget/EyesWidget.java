/*
 * Shows an animated pair of eyes in one of two styles chosen by eyesType: searching for type 1,
 * and sad for any other value. Outside the layout editor the eyes start hidden. Attaching to a
 * window and each gesture end show them and start a freshly loaded animation, while a gesture
 * start hides them. setEyesType switches style, restarting a running animation or replacing a
 * finished one.
 */
package com.tallevio.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tallevio.android.R;

public class EyesWidget extends ImageView implements GestureListener {
    // 1: searching eyes; any other value: sad eyes
    private int eyesType;

    public EyesWidget(Context context) {
        super(context);
        initView(context, null, 0, 0);
    }

    public EyesWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0, 0);
    }

    public EyesWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EyesWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.EyesWidget, defStyleAttr, defStyleRes);
        // A missing attribute gives 0, which selects the sad eyes.
        eyesType = typedAttrs.getInt(R.styleable.EyesWidget_eyesType, 0);
        typedAttrs.recycle();
        switch(eyesType) {
            case 1:
                setImageResource(R.drawable.eyes_search_1);
                break;
            default:
                setImageResource(R.drawable.eyes_sad_1);
        }
        // The static image set above appears only in the layout editor. At runtime the view stays
        // hidden until onGestureEnd.
        if (!isInEditMode()) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        switch(eyesType) {
            case 1:
                onGestureEnd();
                break;
            default:
                // Hiding and then showing leaves the view visible with the sad animation started,
                // the same end state as the type 1 branch.
                onGestureStart();
                onGestureEnd();
                break;
        }
    }

    @Override
    public void onGestureStart() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void onGestureEnd() {
        setVisibility(VISIBLE);
        // A drawable is loaded and started on every call, so each gesture end plays from the first
        // frame. The cast requires the resource to be an animation list.
        final AnimationDrawable animation;
        switch(eyesType) {
            case 1:
                animation = (AnimationDrawable)getContext().getResources().getDrawable(R.drawable.gif_eyes_search);
                break;
            default:
                animation = (AnimationDrawable)getContext().getResources().getDrawable(R.drawable.gif_eyes_sad);
        }
        setImageDrawable(animation);
        animation.start();
    }

    /**
     * Sets the eyes rendering type. A running animation is restarted; a finished one is replaced
     * by the new type's animation (or its static end image).
     */
    public void setEyesType(int type) {
        if(eyesType == type) return;

        eyesType = type;

        Drawable drawable = getDrawable();
        // A static image, such as the one set in initView or eyes_sad_2, only has its type stored;
        // the new style appears at the next gesture end.
        if(!(drawable instanceof AnimationDrawable)) return;

        AnimationDrawable oldEyes = (AnimationDrawable)drawable;
        if(oldEyes.isRunning()) {
            onGestureStart();
            onGestureEnd();
            return;
        }
        // Finished means stopped on the last frame; with five frames, the current frame is
        // compared with getFrame(4). A stopped animation on any other frame is left as it is.
        boolean finished = oldEyes.getCurrent() == oldEyes.getFrame(oldEyes.getNumberOfFrames() - 1);
        if(finished) {
            switch(eyesType) {
                case 1:
                    onGestureStart();
                    onGestureEnd();
                    break;
                default:
                    setImageResource(R.drawable.eyes_sad_2);
            }
        }
    }
}
