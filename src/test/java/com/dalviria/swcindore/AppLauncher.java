/*
 * Walks the app's screens in Robolectric by following the chain of started activities. It starts
 * from the package's launch intent, builds and sets up each activity, then polls up to five
 * seconds for the intent that activity starts. Each screen's visible texts are printed and its
 * decor view is saved as a PNG before the loop moves to the captured intent. The walk stops at the
 * first screen that starts nothing within the window.
 */
package com.dalviria.swcindore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would, against the stand-in server: the manifest's launcher
 * activity first, then each activity that the shown one starts. For every screen it prints the
 * visible texts and writes target/screens/N-Name.png. Run by name (see README); not a test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends ServerTestBase {

    @Test
    public void run() throws Exception {
        // The package manager builds this from the manifest's launcher entry; without one it is
        // null and the loop never runs.
        Intent next = AppController.getInstance().getPackageManager()
                .getLaunchIntentForPackage(AppController.getInstance().getPackageName());
        new File("target/screens").mkdirs();
        // screen numbers the output files from 1 in the order the screens appear.
        for (int screen = 1; next != null; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // The deadline bounds the wait for the next screen; when it passes, started stays null
            // and this screen is the last.
            long end = System.currentTimeMillis() + 5000;
            Intent started = null;
            while (started == null && System.currentTimeMillis() < end) {
                // Idling the main looper delivers callbacks posted to the main thread, and the
                // real sleep gives background network threads time to answer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                // Only the first started intent is followed; later ones from the same screen are
                // ignored.
                started = shadowOf(activity).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            String name = screen + "-" + activity.getClass().getSimpleName();
            System.out.println("== " + name + ": " + visibleTexts(root));
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            next = started;
        }
    }

    /** The texts of the views that are shown, in layout order. */
    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree adds
        // nothing.
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // A WebView is listed by the URL it last loaded, because its page content is not part of
        // the view tree.
        if (view instanceof WebView) {
            texts.add("page " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        // Recurses depth-first, so a parent's text comes before its children's and siblings keep
        // their layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
