/*
 * Tests for SettingsActivity and the SettingsSecondActivity screens it opens, clicking cards and
 * preference rows as a user would. Helpers find views by id and text in the view tree, click
 * preference rows through the fragment's ListView, confirm the latest AlertDialog and wait for
 * snackbars by advancing the main looper. The tests check started intents and request codes, the
 * checks on dialog input, clearing of the offline table, restoring defaults, and the developer
 * mode flag in both the preferences and App.DEVELOPER_MODE.
 */
package com.solsavia.militaryacronymss.settings;

import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.main.App;
import com.solsavia.militaryacronymss.search.SearchItem;
import com.solsavia.militaryacronymss.start.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings home and its second screens, opened and clicked as the app does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SettingsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // As on a device for the app's targetSdkVersion 28: clear() calls no listener with a null
        // key (change 119147584, which Robolectric leaves on for every target).
        Compatibility.setBehaviorChangeDelegate(new Compatibility.BehaviorChangeDelegate() {
            @Override
            public boolean isChangeEnabled(long changeId) {
                // Every behavior change is reported as enabled except that one.
                return changeId != 119147584L;
            }
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under root whose id is id and whose text is text, or null. */
    private static View find(View root, int id, String text) {
        // Any view with the matching id is cast to TextView, and its full text must match; the
        // search is depth first and returns the first match in child order.
        if (root.getId() == id && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void clickCardItem(Activity home, String title) {
        ((View) find(home.getWindow().getDecorView(), R.id.settings_item_title, title).getParent()).performClick();
    }

    /** Waits for a snackbar to replace the one before it, within its short duration. */
    private static boolean snackbarShown(View coordinator, String text) {
        // The looper is advanced a fixed 1000 ms before searching, so a snackbar that takes longer
        // than that to appear counts as missing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return find(coordinator, R.id.snackbar_text, text) != null;
    }

    private SettingsSecondActivity openScreen(int id) {
        Intent intent = new Intent(app, SettingsSecondActivity.class).putExtra("preference_fragment", id);
        return Robolectric.buildActivity(SettingsSecondActivity.class, intent).setup().get();
    }

    private static PreferenceFragment shown(SettingsSecondActivity screen) {
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.settings_second_activity_container);
    }

    /** Clicks the preference's row in the list, as a tap does. */
    private static void clickPreference(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity with the Preference object, so a key that is not on
            // this screen matches no row and nothing is clicked.
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) list.performItemClick(null, i, i);
        }
        idle();
    }

    /**
     * Presses the positive button of the most recent dialog, then runs the work the click posts.
     */
    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void cardItemsOpenTheirScreensAndResultsReachTheCaller() {
        SettingsActivity home = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity shadowHome = shadowOf(home);
        // These are the cards that open a second screen; each must start SettingsSecondActivity
        // with request code 2 and its id in "preference_fragment".
        int[] ids = {Settings.SETTINGS_ITEM_ADVERTISEMENT, Settings.SETTINGS_ITEM_GENERAL, Settings.SETTINGS_ITEM_SEARCH,
                Settings.SETTINGS_ITEM_OTHER, Settings.SETTINGS_ITEM_DEVELOPER, Settings.SETTINGS_ITEM_CHANGELOG,
                Settings.SETTINGS_ITEM_TRANSLATORS, Settings.SETTINGS_ITEM_LEGAL, Settings.SETTINGS_ITEM_FAQ};
        for (int id : ids) {
            String title = Settings.getTitleForPreference(home, id);
            clickCardItem(home, title);
            ShadowActivity.IntentForResult started = shadowHome.getNextStartedActivityForResult();
            assertEquals(2, started.requestCode);
            assertEquals(SettingsSecondActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(id, started.intent.getIntExtra("preference_fragment", -1));

            // Building the screen from the started intent checks that the extra really selects the
            // matching title and fragment class.
            SettingsSecondActivity screen = Robolectric.buildActivity(SettingsSecondActivity.class, started.intent).setup().get();
            assertEquals(title, screen.getSupportActionBar().getTitle());
            assertEquals(Settings.getSettingsFragmentForId(id).getClass(),
                    screen.getFragmentManager().findFragmentById(R.id.settings_second_activity_container).getClass());
        }

        // A screen that set a result, then one left unchanged: the caller still gets the first.
        Intent second = new Intent(home, SettingsSecondActivity.class);
        shadowHome.receiveResult(second, 1, null);
        shadowHome.receiveResult(second, Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowHome.getResultCode());
    }

    @Test
    public void googlePlayEmailAndIntro() {
        // With checkActivities on, starting an intent that no activity handles throws, so the
        // store and email cards take their fallback paths.
        shadowOf(app).checkActivities(true);
        SettingsActivity home = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        clickCardItem(home, home.getString(R.string.settings_item_google_play));
        // The store card falls back to a toast, and the email card to a snackbar.
        assertEquals(home.getString(R.string.settings_toast_messege_no_market_installed), ShadowToast.getTextOfLatestToast());

        clickCardItem(home, home.getString(R.string.settings_item_email));
        assertTrue(snackbarShown(home.getCoordinatorLayout(), home.getString(R.string.main_snackbar_text_no_email_client)));

        clickCardItem(home, home.getString(R.string.settings_item_intro));
        assertEquals(IntroActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void suggestionCountDialogChecksItsInput() {
        SettingsSecondActivity screen = openScreen(Settings.SETTINGS_ITEM_SEARCH);
        PreferenceFragment fragment = shown(screen);
        // max comes from resources, so max + 1 is the first value out of range; "99999999999" is
        // beyond the int range and must give the same out-of-bounds message.
        int max = screen.getResources().getInteger(R.integer.settings_search_suggestion_max);
        String tooMany = String.valueOf(max + 1);
        String beyondInt = "99999999999";
        String good = String.valueOf(max);
        String[][] inputAndSnackbar = {{"", screen.getString(R.string.settings_snackbar_message_value_empty)},
                {tooMany, String.format(screen.getString(R.string.settings_snackbar_message_out_of_bounds), tooMany)},
                {beyondInt, String.format(screen.getString(R.string.settings_snackbar_message_out_of_bounds), beyondInt)}};

        for (String[] pair : inputAndSnackbar) {
            answerSuggestionCountDialog(fragment, pair[0]);
            assertTrue(pair[1], snackbarShown(screen.getCoordinator(), pair[1]));
            // After every rejected input, the stored count must still equal the default constant.
            assertEquals(Settings.PREF_SEARCH_SUGGESTION_COUNT_DEFAULT, prefs.getString("pref_suggestion_count", "5"));
        }
        answerSuggestionCountDialog(fragment, good);
        // max itself is accepted and written to the preference.
        assertEquals(good, prefs.getString("pref_suggestion_count", null));
        // The preference row shows the stored value beside its title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(find(fragment.getView(), R.id.settings_text_preference_value, good) != null);
    }

    private static void answerSuggestionCountDialog(PreferenceFragment fragment, String input) {
        clickPreference(fragment, "pref_suggestion_count");
        // The dialog is found by tag in the fragment's child fragment manager, not the activity's.
        AlertDialog dialog = (AlertDialog) ((android.app.DialogFragment) fragment.getChildFragmentManager()
                .findFragmentByTag("suggestion_count_dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.settings_edit_text_dialog_text)).setText(input);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void clearOfflineEmptiesTheOfflineTable() throws InterruptedException {
        SearchItem item = new SearchItem();
        item.acronym = "AAA";
        item.def = "Anti-Aircraft Artillery";
        ((App) app).getDatabase().addOffline(item);

        SettingsSecondActivity screen = openScreen(Settings.SETTINGS_ITEM_SEARCH);
        // Clearing needs confirmation; the dialog's positive button is what starts the delete.
        clickPreference(shown(screen), "pref_clear_offline");
        confirmLatestDialog();

        // The delete runs on the database's own thread.
        for (int i = 0; i < 100 && !((App) app).getDatabase().getAllOffline("AAA").isEmpty(); i++) Thread.sleep(20);
        assertTrue(((App) app).getDatabase().getAllOffline("AAA").isEmpty());
        assertTrue(snackbarShown(screen.getCoordinator(), screen.getString(R.string.settings_snackbar_text_offline_deleted)));
    }

    @Test
    public void restoreDefaultsBringsBackTheDefaults() {
        // apply() updates the in-memory preferences at once, so the screen opened next already
        // sees these values.
        prefs.edit().putString("pref_theme", "2").putBoolean("pref_banner", false).putString("pref_browser", "1")
                .putBoolean("pref_confirm_exit", true).putBoolean("pref_advertisement", false).apply();

        SettingsSecondActivity screen = openScreen(Settings.SETTINGS_ITEM_OTHER);
        clickPreference(shown(screen), "pref_default_settings");
        confirmLatestDialog();

        assertEquals(Settings.PREF_GENERAL_THEME_DEFAULT, prefs.getString("pref_theme", null));
        assertEquals(Settings.PREF_OTHER_BROWSER_DEFAULT, prefs.getString("pref_browser", null));
        assertEquals(Settings.PREF_GENERAL_BANNER_DEFAULT, prefs.getBoolean("pref_banner", false));
        assertEquals(Settings.PREF_OTHER_CONFIRM_EXIT_DEFAULT, prefs.getBoolean("pref_confirm_exit", true));
        assertEquals(Settings.PREF_ADVERTISEMENT_DEFAULT, prefs.getBoolean("pref_advertisement", false));
        // Restoring also sets result 1, the code that MainActivityTest shows makes the main screen
        // reapply the theme.
        assertEquals(1, shadowOf(screen).getResultCode());
    }

    @Test
    public void developerModeTurnsOnOnlyAfterConfirmingAndOffAtOnce() {
        // DEVELOPER_MODE is static, so it is set to false first to give a known starting state.
        App.DEVELOPER_MODE = false;
        SettingsSecondActivity screen = openScreen(Settings.SETTINGS_ITEM_OTHER);
        clickPreference(shown(screen), "pref_developer_mode");

        // The first tap only opens a dialog: neither the preference nor the static flag changes
        // until it is confirmed.
        assertFalse(prefs.getBoolean("pref_developer_mode", true));
        assertFalse(App.DEVELOPER_MODE);

        confirmLatestDialog();
        assertTrue(prefs.getBoolean("pref_developer_mode", false));
        assertTrue(App.DEVELOPER_MODE);
        assertTrue(snackbarShown(screen.getCoordinator(), screen.getString(R.string.settings_snackbar_text_developer_mode_enabled)));

        // Turning the mode off takes effect at once, without a dialog.
        clickPreference(shown(screen), "pref_developer_mode");
        assertFalse(prefs.getBoolean("pref_developer_mode", true));
        assertFalse(App.DEVELOPER_MODE);
    }
}
