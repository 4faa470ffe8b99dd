/*
 * Lets the animation framework read and write a SomebodySwitch's thumb position: reads take the
 * field directly, and writes go through setThumbPosition.
 */
package com.tallevio.widget;

/**
 * The switch's thumb position, 0 (off) to 1 (on).
 */
class ThumbPositionProperty extends AnimatedProperty<SomebodySwitch> {

    ThumbPositionProperty(String name) {
        super(name);
    }

    @Override
    public Float get(SomebodySwitch object) {
        return object.thumbPosition;
    }

    @Override
    public void set(SomebodySwitch object, Float value) {
        object.setThumbPosition(value);
    }
}
