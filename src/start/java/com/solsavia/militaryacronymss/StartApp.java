/*
 * Drives the app under Robolectric and records each screen it reaches. start() walks a queue of
 * intents that begins with the launch intent. It builds and sets up each activity, runs pending
 * main-looper work, records the screen through show(), and queues the intents that activity
 * started. show() prints the title and the texts printTexts collects, and saves a PNG of the
 * window when it has a size.
 */
package com.solsavia.militaryacronymss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import sites.AcronymSites;

/**
 * The README's start command (mvn test -Dtest=StartApp), not part of the test run: launches the
 * manifest's LAUNCHER activity inside Robolectric as Android would, follows every activity it
 * starts, and for each screen prints its title and visible texts and writes a picture of it to
 * target/screens/. The web stand-in runs meanwhile, reached through the JVM's HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AcronymSites sites = new AcronymSites();
        // Plain HTTP from the app goes through this proxy, on the port that sites.start(0)
        // returns.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sites.start(0)));
        try {
            Application app = RuntimeEnvironment.getApplication();
            Deque<Intent> intents = new ArrayDeque<>();
            intents.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            int screen = 0;
            // Intents are taken from the head and new ones join the tail, so screens are visited
            // breadth first and numbered in that order.
            while (!intents.isEmpty()) {
                Intent intent = intents.poll();
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the activity through create, start and resume; idling the main
                // looper afterwards runs the work it posted.
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                show(activity, ++screen);
                // Started intents come back newest first; follow them in the order they were started
                Deque<Intent> started = new ArrayDeque<>();
                for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
                    started.push(next);
                }
                intents.addAll(started);
            }
        } finally {
            // The server is stopped even when a screen throws.
            sites.stop();
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== Screen " + screen + ": " + name + (activity.isFinishing() ? " (finished at once)" : "")
                + ", title \"" + activity.getTitle() + "\"");
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // A window with zero width or height is only described, because Bitmap.createBitmap
        // rejects zero sizes.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // File names begin with the screen number; for example, screen 3 showing
            // SettingsActivity gives 3-SettingsActivity.png.
            File png = new File(dir, screen + "-" + name + ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   picture: " + png.getPath());
        }
    }

    private static void printTexts(View view) {
        // A hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        // Any TextView subclass, buttons included, is printed when its text is not empty; the walk
        // is depth first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
