package com.solsavia.militaryacronymss.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.solsavia.militaryacronymss.R;

/**
 * Settings home: hosts SettingsFragment (the three cards) under a toolbar with up navigation.
 * Result codes that SettingsSecondActivity sets (request 2) are passed on to the caller.
 */
public class SettingsActivity extends AppCompatActivity {

    // Settings Activity
    public static final String TAG = "SettingsActivity";
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the views are created.
        setTheme(Settings.getTheme(PreferenceManager.getDefaultSharedPreferences(this)) == Settings.THEME_DARK
                ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.settings_activity_coordinator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.settings_pref_activity_title);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_activity_container, SettingsFragment.newInstance(), SettingsFragment.TAG)
                    .commit();
        }
    }

    public View getCoordinatorLayout() {
        return coordinatorLayout;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * SettingsFragment starts SettingsSecondActivity from this activity with request code 2. A
     * screen left without a change returns RESULT_CANCELED, which must not overwrite a result an
     * earlier screen set.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode != RESULT_CANCELED) {
            setResult(resultCode);
        }
    }
}
