/*
 * Walks the launch chain one activity at a time. Each step builds and sets up the activity named
 * by the intent started last, so the screen shown is the first one that starts nothing within the
 * wait. followNextStarted idles the main looper and polls the shadow application for each new
 * start. printTexts then walks the reached view tree depth first.
 */
package com.tallevio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does (App, then DispatchActivity), follows the activities it
 * starts, then prints the screen it reached with its visible texts and writes a PNG of it to
 * target/start-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(DispatchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // At most ten hops are followed, so activities that keep starting one another still end
        // the loop; the screen reported is then simply the last one built.
        for (int i = 0; i < 10; i++) {
            Intent next = followNextStarted();
            if (next == null)
                break;
            // The intent's component gives the class name; asSubclass throws ClassCastException if
            // that class is not an Activity.
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        // A final idle runs work still posted to the main thread before the decor view is measured
        // and drawn.
        shadowOf(getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // A view that was never laid out reports 0 by 0, and Bitmap.createBitmap rejects a zero
        // size, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so the file is written under the working directory, and
        // FileOutputStream fails if the target folder is missing.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getPath());
    }

    /**
     * Polls up to 50 times, 100 ms apart (about five seconds), for the next started intent, and
     * returns null when none comes or the thread is interrupted.
     */
    private static Intent followNextStarted() {
        for (int i = 0; i < 50; i++) {
            // Idling before each check runs callbacks that background work has posted to the main
            // thread, which may be what starts the next activity.
            shadowOf(getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null)
                return next;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * An invisible or gone view is skipped with its whole subtree, so texts under it are not
     * printed; empty TextViews print nothing either.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
