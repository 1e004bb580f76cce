/*
 * Runs the app's launch flow as one Robolectric test. start() builds the manifest's launcher
 * screen and then polls for screens the app opens on its own, building each one in turn with
 * start(Intent). The last screen built is taken as the resumed one. printTexts walks its view tree
 * to print what is readable, and its decor view is drawn into a bitmap for the screenshot.
 */
package com.quadanex.cleanrobot;

import static org.robolectric.Shadows.shadowOf;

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

import java.io.FileOutputStream;

/**
 * Starts the program (README): Robolectric creates RobotApplication and the launcher activity that
 * the manifest names, the main looper runs for a few seconds while the app goes on by itself (each
 * screen it starts is created in turn), then the resumed screen and its texts are printed and a
 * screenshot is written (-Dscreenshot=FILE, default screenshot.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.startServers();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launch intent comes from the package manager, so the first screen is whichever
        // activity the manifest marks as the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Activity resumed = start(launch);
        // The run length is read from the system property "seconds" and defaults to 5. For
        // example, -Dseconds=12 gives a 12000 ms wall-clock window.
        long end = System.currentTimeMillis() + Long.getLong("seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs the app for a short slice and then takes the next activity it asked
            // for. Screens built earlier are not closed here; only the latest is kept as resumed.
            AppTestSupport.runFor(100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Intents without a component, such as implicit settings actions, are skipped because
            // start(Intent) needs a class name to build.
            if (next != null && next.getComponent() != null) {
                resumed = start(next);
            }
        }
        System.out.println("Resumed activity: " + resumed.getClass().getName());
        printTexts(resumed.getWindow().getDecorView());
        View root = resumed.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so a window that was never laid out still
        // yields a 1x1 image instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The class named in the intent must be an Activity subclass; otherwise asSubclass throws
        // ClassCastException.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the screen through create, start, resume and visible, so its views exist
        // and its startup code has run before the loop continues.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE ends the walk for its whole subtree, so hidden children
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint. For example, an empty EditText with a hint
            // prints the hint, and a view with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
