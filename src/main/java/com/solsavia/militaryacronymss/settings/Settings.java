/*
 * Holds the constants the settings screens share: preference keys with their defaults, integer
 * codes for list-preference choices, and ids for the settings headers and items. The item ids tie
 * the static helpers together. createSettingsCardListHeaders tags each card with one, and
 * getSettingsFragmentForId, getBackgroundForPreference and getTitleForPreference each switch on
 * that same id to pick a fragment, a background color and a title. getTheme and
 * sendPrefAnalyticEvent read SharedPreferences with the keys and defaults declared here, so a key
 * and its default must change together.
 */
package com.solsavia.militaryacronymss.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.about.DeveloperFragment;
import com.solsavia.militaryacronymss.about.FaqFragment;
import com.solsavia.militaryacronymss.about.LegalFragment;
import com.solsavia.militaryacronymss.about.TranslatorFragment;
import com.solsavia.militaryacronymss.about.changelog.ChangelogFragment;
import com.solsavia.militaryacronymss.skytrait.SkytraitLog;

import java.util.ArrayList;

public class Settings {

    // Settings
    public static final String TAG = "Settings";

    // Themes
    public static final int THEME_AUTOMATIC = 0;
    /**
     * The theme preference stores these codes as strings, so PREF_GENERAL_THEME_DEFAULT "0" parses
     * to the value of THEME_AUTOMATIC. The codes must stay distinct because getTheme uses two of
     * them as case labels.
     */
    public static final int THEME_LIGHT = 1;
    public static final int THEME_DARK = 2;

    // Browsers
    public static final int BROWSER_CUSTOM_TAB = 0;
    public static final int BROWSER_EXTERNAL = 1;

    // More info
    public static final int MORE_INFO_GOOGLE_NOW = 0;
    public static final int MORE_INFO_GOOGLE = 1;

    // Messages from Developer
    public static final int MESSAGE_FROM_DEVELOPER_NONE = 0;
    public static final int MESSAGE_FROM_DEVELOPER_IN_APP = 1;
    /**
     * PREF_MESSAGE_FROM_DEVELOPER_DEFAULT is "1", the string form of
     * MESSAGE_FROM_DEVELOPER_IN_APP.
     */
    public static final int MESSAGE_FROM_DEVELOPER_SYSTEM_TRAY = 2;

    // Settings Headers
    public static final int SETTINGS_HEADER_APP = 0;
    /**
     * Header ids are not the display order: createSettingsCardListHeaders appends app (0), then
     * about (2), then help (1).
     */
    public static final int SETTINGS_HEADER_HELP = 1;
    public static final int SETTINGS_HEADER_ABOUT = 2;

    // Settings Items
    public static final int SETTINGS_ITEM_ADVERTISEMENT = 0;
    /**
     * Item ids are case labels in three switches below and in SettingsFragment's click handler, so
     * each value must stay unique, since a duplicate would stop those switches compiling.
     * SettingsFragment also sends them as the "preference_fragment" extra, so renumbering changes
     * what that extra carries.
     */
    public static final int SETTINGS_ITEM_GENERAL = 1;
    public static final int SETTINGS_ITEM_SEARCH = 2;
    public static final int SETTINGS_ITEM_OTHER = 3;
    /**
     * GOOGLE_PLAY, EMAIL and INTRO have no fragment in getSettingsFragmentForId; SettingsFragment
     * acts on them directly.
     */
    public static final int SETTINGS_ITEM_GOOGLE_PLAY = 4;
    public static final int SETTINGS_ITEM_DEVELOPER = 5;
    public static final int SETTINGS_ITEM_CHANGELOG = 6;
    public static final int SETTINGS_ITEM_TRANSLATORS = 7;
    public static final int SETTINGS_ITEM_LEGAL = 8;
    public static final int SETTINGS_ITEM_FAQ = 9;
    public static final int SETTINGS_ITEM_EMAIL = 10;
    public static final int SETTINGS_ITEM_INTRO = 11;

    // Shared Preferences
    public static final String PREF_GENERAL_THEME = "pref_theme";
    /**
     * List-type values such as the theme are stored as strings and parsed back to ints by readers
     * such as getTheme. A stored value that is not a decimal integer makes Integer.parseInt there
     * throw NumberFormatException.
     */
    public static final String PREF_GENERAL_THEME_DEFAULT = "0";

    public static final String PREF_GENERAL_BANNER = "pref_banner";
    public static final boolean PREF_GENERAL_BANNER_DEFAULT = true;

    public static final String PREF_GENERAL_MORE_INFO = "pref_more_info";
    public static final String PREF_GENERAL_MORE_INFO_DEFAULT = "0";

    public static final String PREF_SEARCH_OFFLINE = "pref_offline";
    public static final boolean PREF_SEARCH_OFFLINE_DEFAULT = true;

    public static final String PREF_SEARCH_MULTIPLE = "pref_multiple";
    public static final boolean PREF_SEARCH_MULTIPLE_DEFAULT = false;

    /**
     * No default constant is declared for this key, unlike most keys here.
     */
    public static final String PREF_SEARCH_CLEAR_OFFLINE = "pref_clear_offline";

    public static final String PREF_ADVERTISEMENT = "pref_advertisement";
    public static final boolean PREF_ADVERTISEMENT_DEFAULT = true;

    public static final String PREF_ADVERTISEMENT_PURCHASE_PROMPT = "pref_advertisement_purchase_prompt";

    public static final String PREF_DATA_LOADED = "pref_data_loaded";
    public static final boolean PREF_DATA_LOADED_DEFAULT = false;

    public static final String PREF_PLAY_SERVICE = "pref_play_service";
    public static final boolean PREF_PLAY_SERVICE_DEFAULT = false;

    public static final String PREF_OTHER_DEFAULT_SETTINGS = "pref_default_settings";

    public static final String PREF_OTHER_BROWSER = "pref_browser";
    public static final String PREF_OTHER_BROWSER_DEFAULT = "0";

    public static final String PREF_OTHER_CONFIRM_EXIT = "pref_confirm_exit";
    public static final boolean PREF_OTHER_CONFIRM_EXIT_DEFAULT = false;

    public static final String PREF_OTHER_ANALYTICS = "pref_analytics";
    public static final boolean PREF_OTHER_ANALYTICS_DEFAULT = true;

    public static final String PREF_OTHER_DEVELOPER_MODE = "pref_developer_mode";
    public static final boolean PREF_OTHER_DEVELOPER_MODE_DEFAULT = false;

    public static final String PREF_OTHER_SUPPORT_DEVELOPMENT = "pref_support_development";
    public static final boolean PREF_OTHER_SUPPORT_DEVELOPMENT_DEFAULT = true;

    public static final String PREF_APP_OPENS = "pref_app_opens";
    public static final int PREF_APP_OPENS_DEFAULT = 0;

    public static final String PREF_VERSION_NUMBER = "pref_version_number";
    public static final int PREF_VERSION_NUMBER_DEFAULT = -1;

    public static final String PREF_OTHER_INFO = "pref_other_info";

    public static final String PREF_DATABASE_VERSION = "pref_database_version";
    public static final int PREF_DATABASE_VERSION_DEFAULT = 1;

    public static final String PREF_SEARCH_HISTORY = "pref_history";
    public static final String PREF_SEARCH_HISTORY_DEFAULT = "";

    public static final String PREF_SEARCH_HISTORY_COUNT = "pref_history_count";
    public static final int PREF_SEARCH_HISTORY_COUNT_DEFAULT = 0;

    public static final String PREF_SEARCH_SUGGESTIONS = "pref_suggestions";
    public static final boolean PREF_SEARCH_SUGGESTIONS_DEFAULT = true;

    public static final String PREF_SEARCH_SUGGESTION_COUNT = "pref_suggestion_count";
    /**
     * Stored as a string, unlike the int counters above. sendPrefAnalyticEvent reads it with
     * getString, so writing an int under this key would make that read throw ClassCastException.
     */
    public static final String PREF_SEARCH_SUGGESTION_COUNT_DEFAULT = "5";

    public static final String PREF_NAVIGATION_INDEX = "pref_navigation_index";
    public static final int PREF_NAVIGATION_INDEX_DEFAULT = 0;

    public static final String PREF_MESSAGE_FROM_DEVELOPER = "pref_message_from_developer";
    public static final String PREF_MESSAGE_FROM_DEVELOPER_DEFAULT = "1";

    public static final String PREF_MESSAGE_FROM_DEVELOPER_ID = "pref_message_from_developer_id";
    public static final String PREF_MESSAGE_FROM_DEVELOPER_ID_DEFAULT = "";

    public static final String PREF_MESSAGE_FROM_DEVELOPER_TYPE = "pref_message_from_developer_type";
    public static final String PREF_MESSAGE_FROM_DEVELOPER_TYPE_DEFAULT = "";

    public static final String PREF_MESSAGE_FROM_DEVELOPER_PAYLOAD = "pref_message_from_developer_payload";
    public static final String PREF_MESSAGE_FROM_DEVELOPER_PAYLOAD_DEFAULT = "";

    public static final String PREF_MESSAGE_FROM_DEVELOPER_SUBTITLE = "pref_message_from_developer_subtitle";
    public static final String PREF_MESSAGE_FROM_DEVELOPER_SUBTITLE_DEFAULT = "";

    public static final String PREF_MESSAGE_FROM_DEVELOPER_MESSAGE = "pref_messege_from_developer_message";
    public static final String PREF_MESSAGE_FROM_DEVELOPER_MESSAGE_DEFAULT = "";

    public static final String PREF_MESSEGE_FROM_DEVELOPER_TITLE = "pref_message_from_developer_title";
    public static final String PREF_MESSAGE_FROM_DEVELOPER_TITLE_DEFAULT = "";

    /**
     * Builds a new list on every call: three headers in the order app, about, help, holding 4, 5
     * and 3 items (12 in all). Each item has a localized title, an icon drawable and its item id.
     * SettingsFragment calls this only when it has no saved list to restore.
     */
    public static ArrayList<SettingsHeader> createSettingsCardListHeaders(Context context) {
        ArrayList<SettingsHeader> listItems = new ArrayList<>();
        SettingsHeader app = new SettingsHeader(context.getString(R.string.settings_header_app), SETTINGS_HEADER_APP);
        app.listItems.add(new SettingsItem(context.getString(R.string.settings_item_advertisement), R.drawable.settings_item_advertisement, SETTINGS_ITEM_ADVERTISEMENT));
        app.listItems.add(new SettingsItem(context.getString(R.string.settings_item_general), R.drawable.settings_item_general, SETTINGS_ITEM_GENERAL));
        app.listItems.add(new SettingsItem(context.getString(R.string.settings_item_search), R.drawable.settings_item_search, SETTINGS_ITEM_SEARCH));
        app.listItems.add(new SettingsItem(context.getString(R.string.settings_item_other), R.drawable.settings_item_other, SETTINGS_ITEM_OTHER));
        listItems.add(app);
        SettingsHeader about = new SettingsHeader(context.getString(R.string.settings_header_about), SETTINGS_HEADER_ABOUT);
        about.listItems.add(new SettingsItem(context.getString(R.string.settings_item_google_play), R.drawable.settings_item_google_play, SETTINGS_ITEM_GOOGLE_PLAY));
        about.listItems.add(new SettingsItem(context.getString(R.string.settings_item_developer), R.drawable.settings_item_developer, SETTINGS_ITEM_DEVELOPER));
        about.listItems.add(new SettingsItem(context.getString(R.string.settings_item_changelog), R.drawable.settings_item_changelog, SETTINGS_ITEM_CHANGELOG));
        about.listItems.add(new SettingsItem(context.getString(R.string.settings_item_translators), R.drawable.settings_item_translators, SETTINGS_ITEM_TRANSLATORS));
        about.listItems.add(new SettingsItem(context.getString(R.string.settings_item_legal), R.drawable.settings_item_legal, SETTINGS_ITEM_LEGAL));
        listItems.add(about);
        SettingsHeader help = new SettingsHeader(context.getString(R.string.settings_header_help), SETTINGS_HEADER_HELP);
        help.listItems.add(new SettingsItem(context.getString(R.string.settings_item_faq), R.drawable.settings_item_faq, SETTINGS_ITEM_FAQ));
        help.listItems.add(new SettingsItem(context.getString(R.string.settings_item_email), R.drawable.settings_item_email, SETTINGS_ITEM_EMAIL));
        help.listItems.add(new SettingsItem(context.getString(R.string.settings_item_intro), R.drawable.settings_item_intro, SETTINGS_ITEM_INTRO));
        listItems.add(help);
        return listItems;
    }

    /**
     * Maps an item id to a new fragment instance. GOOGLE_PLAY, EMAIL, INTRO and any unknown id
     * leave fragment null, so callers must handle a null return. Those three are the ids
     * SettingsFragment's click handler deals with before its default branch, so every card-list id
     * that reaches that branch has a case here.
     */
    public static Fragment getSettingsFragmentForId(int id) {
        Fragment fragment = null;

        switch (id) {
            case SETTINGS_ITEM_ADVERTISEMENT:
                fragment = AdvertisementPreferenceFragmet.newInstance();
                break;
            case SETTINGS_ITEM_GENERAL:
                fragment = GeneralPreferenceFragment.newInstance();
                break;
            case SETTINGS_ITEM_SEARCH:
                fragment = SearchPreferenceFragment.newInstance();
                break;
            case SETTINGS_ITEM_OTHER:
                fragment = OtherPreferenceFragment.newInstance();
                break;
            case SETTINGS_ITEM_DEVELOPER:
                fragment = DeveloperFragment.newInstance();
                break;
            case SETTINGS_ITEM_CHANGELOG:
                fragment = ChangelogFragment.newInstance();
                break;
            case SETTINGS_ITEM_LEGAL:
                fragment = LegalFragment.newInstance();
                break;
            case SETTINGS_ITEM_TRANSLATORS:
                fragment = TranslatorFragment.newInstance();
                break;
            case SETTINGS_ITEM_FAQ:
                fragment = FaqFragment.newInstance();
                break;
        }

        return fragment;
    }

    /**
     * Parses the stored theme string and returns THEME_DARK only for 2; 1, the default "0" and any
     * other number give THEME_LIGHT. For example, an unset preference reads "0", parses to 0,
     * matches no case and returns 1. Non-numeric text makes parseInt throw NumberFormatException,
     * which propagates to the caller.
     */
    public static int getTheme(SharedPreferences prefs) {
        int themeIndex = Integer.parseInt(prefs.getString(Settings.PREF_GENERAL_THEME, Settings.PREF_GENERAL_THEME_DEFAULT));

        switch (themeIndex) {
            case THEME_DARK:
                return THEME_DARK;
            case THEME_LIGHT:
                return THEME_LIGHT;
            default:
                return THEME_LIGHT;
        }
    }

    /**
     * Groups ids by color. The four preference pages and any unlisted id (GOOGLE_PLAY, EMAIL,
     * INTRO or unknown) get settings_second_background, and DEVELOPER gets its own color.
     * Changelog, legal, translators and FAQ share settings_background. ContextCompat.getColor
     * returns a resolved ARGB int, not a resource id.
     */
    public static int getBackgroundForPreference(Context context, int id) {
        int backgroundColor;
        switch (id) {
            case SETTINGS_ITEM_ADVERTISEMENT:
            case SETTINGS_ITEM_GENERAL:
            case SETTINGS_ITEM_SEARCH:
            case SETTINGS_ITEM_OTHER:
                backgroundColor = ContextCompat.getColor(context, R.color.settings_second_background);
                break;
            case SETTINGS_ITEM_DEVELOPER:
                backgroundColor = ContextCompat.getColor(context, R.color.about_developer_fragment_background);
                break;
            case SETTINGS_ITEM_CHANGELOG:
            case SETTINGS_ITEM_LEGAL:
            case SETTINGS_ITEM_TRANSLATORS:
            case SETTINGS_ITEM_FAQ:
                backgroundColor = ContextCompat.getColor(context, R.color.settings_background);
                break;
            default:
                backgroundColor = ContextCompat.getColor(context, R.color.settings_second_background);
        }

        return backgroundColor;
    }

    /**
     * Uses the same string resources as the matching cards in createSettingsCardListHeaders for
     * the nine ids that have a fragment. Any other id yields an empty string rather than null, so
     * the result can always be set on a view.
     */
    public static String getTitleForPreference(Context context, int id) {
        String title;
        switch (id) {
            case SETTINGS_ITEM_ADVERTISEMENT:
                title = context.getString(R.string.settings_item_advertisement);
                break;
            case SETTINGS_ITEM_GENERAL:
                title = context.getString(R.string.settings_item_general);
                break;
            case SETTINGS_ITEM_SEARCH:
                title = context.getString(R.string.settings_item_search);
                break;
            case SETTINGS_ITEM_OTHER:
                title = context.getString(R.string.settings_item_other);
                break;
            case SETTINGS_ITEM_DEVELOPER:
                title = context.getString(R.string.settings_item_developer);
                break;
            case SETTINGS_ITEM_CHANGELOG:
                title = context.getString(R.string.settings_item_changelog);
                break;
            case SETTINGS_ITEM_LEGAL:
                title = context.getString(R.string.settings_item_legal);
                break;
            case SETTINGS_ITEM_TRANSLATORS:
                title = context.getString(R.string.settings_item_translators);
                break;
            case SETTINGS_ITEM_FAQ:
                title = context.getString(R.string.settings_item_faq);
                break;
            default:
                title = "";
        }

        return title;
    }

    /**
     * Reports the current search preferences as user properties named by their preference keys.
     * The three booleans go through String.valueOf and arrive as "true" or "false"; the suggestion
     * count is already a string. Each read falls back to its declared default when the key was
     * never written, so a fresh install reports true, false, true and "5".
     */
    public static void sendPrefAnalyticEvent(Context context, SharedPreferences prefs) {
        SkytraitLog.setUserPropery(context, PREF_SEARCH_OFFLINE, String.valueOf(prefs.getBoolean(PREF_SEARCH_OFFLINE, PREF_SEARCH_OFFLINE_DEFAULT)));
        SkytraitLog.setUserPropery(context, PREF_SEARCH_MULTIPLE, String.valueOf(prefs.getBoolean(PREF_SEARCH_MULTIPLE, PREF_SEARCH_MULTIPLE_DEFAULT)));
        SkytraitLog.setUserPropery(context, PREF_SEARCH_SUGGESTIONS, String.valueOf(prefs.getBoolean(PREF_SEARCH_SUGGESTIONS, PREF_SEARCH_SUGGESTIONS_DEFAULT)));
        SkytraitLog.setUserPropery(context, PREF_SEARCH_SUGGESTION_COUNT, String.valueOf(prefs.getString(PREF_SEARCH_SUGGESTION_COUNT, PREF_SEARCH_SUGGESTION_COUNT_DEFAULT)));
    }
}
