package com.solsavia.militaryacronymss.main;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.database.MilitaryAcronymDatabase;

/**************************************************************************************************
 *
 * Application class.
 *
 * Holds the one database of the application and the logging flags that the Other settings screen
 * changes while the application runs.
 *
 *************************************************************************************************/
public class App extends Application {

    public static final String TAG = "App";
    public static boolean ANALYTIC_LOGGING;
    public static boolean DEVELOPER_MODE;
    private MilitaryAcronymDatabase database;

    @Override
    public void onCreate() {
        super.onCreate();

        // Write the defaults of the settings screens before anything reads them, as restoring the
        // defaults does
        PreferenceManager.setDefaultValues(this, R.xml.settings_advertisement_preference, true);
        PreferenceManager.setDefaultValues(this, R.xml.settings_general_preference, true);
        PreferenceManager.setDefaultValues(this, R.xml.settings_other_preference, true);

        // Read the logging flags once at start
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ANALYTIC_LOGGING = preferences.getBoolean("pref_analytics", true);
        DEVELOPER_MODE = preferences.getBoolean("pref_developer_mode", false);

        database = new MilitaryAcronymDatabase(this);
    }

    public MilitaryAcronymDatabase getDatabase() {
        return database;
    }
}
