/*
 * Robolectric tests of the launch path: StartActivity starts MainActivity and then IntroActivity
 * or SplashActivity, passes on a navigation index and updates counters in the default preferences,
 * while the intro and splash close themselves. Tests that need a later open write pref_app_opens
 * before building an activity, because the activity reads it during setup.
 */
package com.solsavia.militaryacronymss.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solsavia.militaryacronymss.main.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Start routing, intro and splash as the launcher starts them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The same default preferences the activities use, so values written here reach them and their
     * writes can be read back here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Pops both start intents, checks the newer one's class, then checks the older one's class and
     * index extra.
     */
    private void assertStarts(ShadowActivity shadow, Class<?> first, Class<?> second, int index) {
        // The shadow hands out the last started activity first
        assertEquals(second.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        Intent main = shadow.getNextStartedActivity();
        assertEquals(first.getName(), main.getComponent().getClassName());
        // Since -1 is also the getIntExtra default, an expected index of -1 passes when no extra
        // was sent.
        assertEquals(index, main.getIntExtra(StartActivity.EXTRA_NAVIGATION_INDEX, -1));
    }

    @Test
    public void firstOpenStartsMainThenIntroAndStoresCounters() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);

        assertStarts(shadowOf(start), MainActivity.class, IntroActivity.class, -1);
        assertTrue(start.isFinishing());
        // Each default differs from the expected value (0 against 1, -1 against 1, 1 against 3),
        // so passing proves the value was written.
        assertEquals(1, prefs.getInt("pref_app_opens", 0));
        assertEquals(1, prefs.getInt("pref_version_number", -1));
        assertEquals(3, prefs.getInt("pref_database_version", 1));
    }

    @Test
    public void laterOpenStartsSplashAndPassesNavigationIndex() {
        // A stored count of 1 makes this the second open, so the count becomes 2.
        prefs.edit().putInt("pref_app_opens", 1).commit();
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class)
                .putExtra(StartActivity.EXTRA_NAVIGATION_INDEX, 1);

        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();

        assertStarts(shadowOf(start), MainActivity.class, SplashActivity.class, 1);
        assertEquals(2, prefs.getInt("pref_app_opens", 0));
    }

    @Test
    public void introDoneAndSkipFinishIt() {
        // Uses a new intro for each button, because the first click already finishes one.
        for (int button : new int[] {com.github.paolorotolo.appintro.R.id.done, com.github.paolorotolo.appintro.R.id.skip}) {
            IntroActivity intro = Robolectric.setupActivity(IntroActivity.class);
            intro.findViewById(button).performClick();
            assertTrue(intro.isFinishing());
        }
    }

    /** Idles the main looper until the activity finishes or the time is up. */
    static boolean finishesWithin(Activity activity, long millis) throws InterruptedException {
        // Polls every 20 ms and idles the main looper so work posted there runs; it returns false
        // once the deadline passes.
        long end = System.currentTimeMillis() + millis;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.isFinishing();
    }

    @Test
    public void splashFinishesAfterItsWait() throws Exception {
        prefs.edit().putInt("pref_app_opens", 2).commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        // 400 ms on a background thread, then finished on the main thread
        assertTrue(finishesWithin(splash, 5000));
    }

    @Test
    public void fifthOpenShowsInterstitialAndFinishesWhenClosed() throws Exception {
        prefs.edit().putInt("pref_app_opens", 5).commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

        // The ad loads, shows and closes on the main thread during setup, long before any timer
        Field adShown = SplashFragment.class.getDeclaredField("adShown");
        // The field is private, so reflection must unlock it before the read.
        adShown.setAccessible(true);
        assertTrue(adShown.getBoolean(splash.getFragmentManager().findFragmentByTag("interstitial")));
        assertTrue(splash.isFinishing());
    }
}
