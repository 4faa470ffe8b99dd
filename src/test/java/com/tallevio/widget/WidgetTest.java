/*
 * Checks two custom widgets inside a bare framework Activity. A tap must check SomebodySwitch
 * whether it was made in code or had its thumb drawable removed. Setting MouthWidget's type after
 * layout must move its mouth image to the matching top margin. show() makes a view the whole
 * content at its own size and idles the main looper, so layout has run before tap() reads the
 * width and height.
 */
package com.tallevio.widget;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tallevio.ServerTest;
import com.tallevio.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends ServerTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void show(View view) {
        activity.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(getMainLooper()).idle();
    }

    /** A finger put down at the view's centre and lifted again. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, well under the long-press timeout,
        // so it counts as a plain tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aSwitchMadeInCodeOrWithoutAThumbTogglesOnATap() {
        SomebodySwitch made = new SomebodySwitch(activity);
        show(made);
        tap(made);
        assertTrue(made.isChecked());

        SomebodySwitch thumbless = new SomebodySwitch(activity);
        thumbless.setThumbDrawable(null);
        show(thumbless);
        tap(thumbless);
        assertTrue(thumbless.isChecked());
    }

    @Test
    public void aNewMouthTypeMovesTheLaidOutMouthToItsMargin() {
        MouthWidget mouth = new MouthWidget(activity);
        show(mouth);
        mouth.setMouthType(1);
        // This runs everything posted for the next two seconds, so the move that setMouthType(1)
        // starts has completed before the image's top is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        View image = mouth.findViewById(R.id.imgMouth);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.mouthMarginTop), image.getTop());

        // Here only work that is already due runs, so the test expects the move for type 3 to be
        // applied without that wait.
        mouth.setMouthType(3);
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.mouthMarginTopBig), image.getTop());
    }
}
