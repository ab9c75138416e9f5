package com.solsavia.militaryacronymss.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.solsavia.militaryacronymss.R;

/**
 * Shows one settings or about screen, chosen by the int extra "preference_fragment" (a
 * Settings.SETTINGS_ITEM_* id), with its title and background colour. Its fragments set the
 * result code and show their snackbars on getCoordinator().
 */
public class SettingsSecondActivity extends AppCompatActivity {

    // Settings Second Activity
    public static final String TAG = "SettingsSecondActivity";
    private CoordinatorLayout coordinator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before the views are created.
        setTheme(Settings.getTheme(PreferenceManager.getDefaultSharedPreferences(this)) == Settings.THEME_DARK
                ? R.style.AppTheme_Dark : R.style.AppTheme_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_second_activity);

        int id = getIntent().getIntExtra("preference_fragment", -1);

        coordinator = (CoordinatorLayout) findViewById(R.id.settings_second_activity_coordinator);
        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_second_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(Settings.getTitleForPreference(this, id));
        findViewById(R.id.settings_second_activity_container)
                .setBackgroundColor(Settings.getBackgroundForPreference(this, id));

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_second_activity_container, Settings.getSettingsFragmentForId(id))
                    .commit();
        }
    }

    public View getCoordinator() {
        return coordinator;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
