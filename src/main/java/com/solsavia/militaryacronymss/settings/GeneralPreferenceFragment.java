/*
 * Shows the general settings from an XML resource and keeps each list preference's summary showing
 * its chosen entry. While the fragment is started, it updates list values, summaries and the
 * banner switch whenever the default preferences change.
 */
package com.solsavia.militaryacronymss.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.view.View;

import com.solsavia.militaryacronymss.R;

public class GeneralPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener{
    public final String TAG = "GeneralPreferenceFragment";
    public SharedPreferences mPrefs;

    public static GeneralPreferenceFragment newInstance() {
        return new GeneralPreferenceFragment();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            // The stored value is read back into the ListPreference before its entry is taken, so
            // the summary stays in step even when the change came from somewhere other than this
            // screen.
            case "pref_more_info":
                ((ListPreference) findPreference(key)).setValue(sharedPreferences.getString(key, "0"));
                findPreference(key).setSummary(((ListPreference) findPreference(key)).getEntry());
                break;
            case "pref_theme":
                ((ListPreference) findPreference(key)).setValue(sharedPreferences.getString(key, "0"));
                findPreference(key).setSummary(((ListPreference) findPreference(key)).getEntry());
                break;
                case "pref_banner":
                    ((SwitchPreference) findPreference(key)).setChecked(sharedPreferences.getBoolean(key, true));
                    // Result code 1 reports the banner switch change to the activity's caller.
                    getActivity().setResult(1);
                    break;
            }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        addPreferencesFromResource(R.xml.settings_general_preference);
        // With readAgain false, the XML defaults are written only the first time, so they do not
        // overwrite values the user has chosen.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.settings_general_preference, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the first summaries once the view exists; after that, the listener handles changes.
        findPreference("pref_theme").setSummary(((ListPreference)findPreference("pref_theme")).getEntry());
        findPreference("pref_more_info").setSummary(((ListPreference)findPreference("pref_more_info")).getEntry());
    }

    @Override
    public void onStop() {
        super.onStop();
        //unregister to broadcast changes to preferences
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStart() {
        // Registering here and removing in onStop limit updates to the time the fragment is
        // started.
        super.onStart();
        //broadcast changes to preferences
        mPrefs.registerOnSharedPreferenceChangeListener(this);
    }
}
