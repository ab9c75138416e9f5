package com.solsavia.militaryacronymss.start;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.solsavia.militaryacronymss.database.MilitaryAcronymDatabase;
import com.solsavia.militaryacronymss.main.MainActivity;
import com.solsavia.militaryacronymss.main.MainUtils;

/**************************************************************************************************
 *
 * Start activity for the application.
 *
 * Handles initial shared preferences for the application, and decides whether to use a splash or
 * intro activity.
 *
 *************************************************************************************************/
public class StartActivity extends Activity {

    public static final String TAG = "StartActivity";
    public static final String EXTRA_NAVIGATION_INDEX = "navigation_index";
    private SharedPreferences preferences;
    private Bundle extras;

    /**
     * This activity only routes and stores counters. It always finishes itself at the end.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the shared preferences for the activity
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the extras from the intent to verify if a navigation option was selected
        extras = getIntent().getExtras();
        int type = -1;
        // -1 means no navigation index was passed, and then no extra is forwarded to MainActivity.
        if (extras != null) { type = extras.getInt(EXTRA_NAVIGATION_INDEX, -1); }

        // Initialize the necessary properties within the operations below
        int versionCode = MainUtils.getCurrentVersionCode(this);
        // The first launch ever reads the default 0 and stores 1, which selects the intro below.
        int appOpens = preferences.getInt("pref_app_opens", 0) + 1;
        // A missing stored version reads as -1, so a first launch also counts as updated.
        boolean updated = (preferences.getInt("pref_version_number", -1) != versionCode);
        int databaseVersion = preferences.getInt("pref_database_version", 1);

        // Save the initialized information
        preferences.edit().putInt("pref_app_opens", appOpens).apply();
        if (updated) { preferences.edit().putInt("pref_version_number", versionCode).apply(); }
        // The stored database version becomes the database's own version whenever it differs. The
        // default is 1.
        if (databaseVersion != MilitaryAcronymDatabase.DATABASE_VERSION) { preferences.edit().putInt("pref_database_version", MilitaryAcronymDatabase.DATABASE_VERSION).apply(); }

        // Depending on the number of times that the application was opened then a new activity
        // is created
        if (appOpens == 1) {

            // Start the main activity under the navigation index if necessary
            Intent mainActivity = new Intent(this, MainActivity.class);
            if (type != -1) { mainActivity.putExtra(EXTRA_NAVIGATION_INDEX, type); }

            // Start the intro activity if it is the first time opening the application
            Intent activity = new Intent(this, IntroActivity.class);
            // MainActivity is started first so the intro or splash sits on top of it. Finishing
            // either one reveals the main screen.
            startActivity(mainActivity);
            startActivity(activity);
        }

        // Create a splash screen if it is not the first time that the app is opened
        else {

            // Launch into the main activity under the navigation index if one was selected
            Intent mainActivity = new Intent(this, MainActivity.class);
            if (type != -1) { mainActivity.putExtra(EXTRA_NAVIGATION_INDEX, type); }

            // Start the splash activity on top of the main activity
            Intent activity = new Intent(this, SplashActivity.class);
            startActivity(mainActivity);
            startActivity(activity);
        }

        // Removing this activity keeps back navigation from returning to the router.
        finish();
    }
}
