/*
 * Robolectric tests that launch MainActivity and check its fragment switching, banner visibility,
 * exit confirmation and theme reload. Each test reads from or writes to the default shared
 * preferences that the activity itself writes or obeys. Preferences are written with commit()
 * before an activity is built, so the value is already stored when that activity starts and reads
 * it.
 */
package com.solsavia.militaryacronymss.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.save.SaveFragment;
import com.solsavia.militaryacronymss.settings.SettingsActivity;
import com.solsavia.militaryacronymss.search.SearchFragment;
import com.solsavia.militaryacronymss.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's navigation, banner and exit confirmation. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The same default preferences MainActivity uses, taken from the running application so writes
     * here are seen by the activity and the activity's writes are seen here.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void navigationIndexFromIntentIsShownAndKept() {
        // Index 1 in the launch extra selects the saved list; the checks below show the activity
        // both displays it and stores the index as "pref_navigation_index".
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(StartActivity.EXTRA_NAVIGATION_INDEX, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof SaveFragment);
        // The fallback 0 differs from the expected 1, so the check fails if the activity wrote
        // nothing.
        assertEquals(1, prefs.getInt("pref_navigation_index", 0));

        main.findViewById(R.id.main_navigation_search).performClick();
        // The tab click only queues a fragment replace; without running it here, findFragmentById
        // would still return the SaveFragment.
        main.getFragmentManager().executePendingTransactions();

        assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof SearchFragment);
        // The fallback is 1 here, so only an actual write of 0 by the search tab passes.
        assertEquals(0, prefs.getInt("pref_navigation_index", 1));
    }

    @Test
    public void bannerFollowsPreference() {
        // No "pref_banner" value is set yet, so a visible banner is the activity's default.
        assertEquals(View.VISIBLE, Robolectric.setupActivity(MainActivity.class).findViewById(R.id.main_banner).getVisibility());

        // commit() writes synchronously, so the activity built on the next line reads false.
        prefs.edit().putBoolean("pref_banner", false).commit();
        assertEquals(View.GONE, Robolectric.setupActivity(MainActivity.class).findViewById(R.id.main_banner).getVisibility());
    }

    @Test
    public void backAsksFirstWhenConfirmExitIsOn() {
        prefs.edit().putBoolean("pref_confirm_exit", true).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // With confirmation on, the back press only opens a dialog, so the activity must not be
        // finishing yet.
        main.onBackPressed();
        assertFalse(main.isFinishing());

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button confirms the exit; idling runs what the click posted before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsResultOneReappliesTheme() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Fresh preferences give the light theme, which is the starting point the later check
        // compares against.
        assertEquals(R.style.AppTheme_Light, main.getThemeResId());

        shadowOf(main).clickMenuItem(R.id.main_menu_item_settings);
        // The settings menu item must start SettingsActivity for a result; the recorded intent is
        // reused below to send the result back.
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());

        // Changing "pref_theme" alone does nothing until a result arrives; result code 1 is what
        // makes the activity apply the dark theme, and controller.get() is read again after idling
        // so the check uses whichever activity the controller then holds.
        prefs.edit().putString("pref_theme", "2").commit();
        shadowOf(main).receiveResult(settings.intent, 1, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.style.AppTheme_Dark, controller.get().getThemeResId());
    }
}
