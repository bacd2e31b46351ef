/*
 * Robolectric test used as a runner, not an assertion. It resolves the launcher activity through
 * the package manager, builds it, then builds by hand the splash that it started for a result. The
 * main looper is advanced four seconds so the splash's timer can fire, and the splash's finishing
 * state and result code are printed. The main activity is then paused and resumed before its
 * screen is dumped; save and printTexts print the visible texts and write a PNG of each window.
 */
package sa.gov.brivetra.eservices.vaccination;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: launches the app as Android does, lets the splash close itself,
 * prints the texts of the screen shown and saves it as a PNG under target/. Extra screens to show
 * afterwards can be named with -Dscreen=... (an activity class of the app).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityController<?> main = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();

        // Robolectric records the startActivityForResult intent instead of starting the splash, so
        // the splash is taken from here and set up manually.
        Intent splashIntent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        ActivityController<?> splash = Robolectric.buildActivity(
                Class.forName(splashIntent.getComponent().getClassName()).asSubclass(Activity.class), splashIntent).setup();
        save(splash.get(), "splash");
        // Advances the paused main looper's clock by four seconds, running delayed messages that
        // fall due in that span.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        System.out.println("splash closed itself: " + splash.get().isFinishing()
                + ", result " + shadowOf(splash.get()).getResultCode());

        // Pausing and then resuming runs onResume again, as returning from the splash would.
        main.pause().resume();
        save(main.get(), "main-screen");
    }

    static void save(Activity activity, String name) throws Exception {
        // Idles first so posted layout work has run before the views are measured and drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(root);
        // The size comes from the last layout; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }

    static void printTexts(View view) {
        // Skips invisible and gone views together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
