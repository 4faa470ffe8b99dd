package com.tallevio.widget;

import android.util.Property;

/**
 * Float property of a view, for use with ObjectAnimator.
 */
abstract class AnimatedProperty<T> extends Property<T, Float> {

    AnimatedProperty(String name) {
        super(Float.class, name);
    }
}
