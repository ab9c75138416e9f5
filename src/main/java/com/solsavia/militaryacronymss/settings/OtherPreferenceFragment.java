/*
 * Shows the "other" settings screen from an XML preference resource and keeps its switch and list
 * widgets, and two static flags on App, in step with the stored SharedPreferences. onCreate loads
 * the preferences and the XML. onStart and onStop register and unregister the change listener, and
 * onViewCreated fills summaries and wires two click handlers. Restoring defaults clears every
 * stored key and reapplies defaults from three preference resources. Turning developer mode on
 * needs a confirmed dialog, while turning it off takes effect at once, and Snackbars cast the host
 * to SettingsSecondActivity.
 */
package com.solsavia.militaryacronymss.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.database.MilitaryAcronymDatabase;
import com.solsavia.militaryacronymss.main.App;
import com.solsavia.militaryacronymss.main.MainUtils;

// #############################################################################################
// ######################################### Main Functions ####################################
// #############################################################################################

public class OtherPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Default preferences of the host activity, assigned in onCreate so they exist before onStart
     * registers the listener.
     */
    public SharedPreferences mPrefs;
    public static final String TAG = "OtherPreferenceFragment";

    public static OtherPreferenceFragment newInstance() {

        return new OtherPreferenceFragment();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Keeps the widget for the changed key in step with the stored value, which matters when
        // code writes the value, as restoring defaults or unchecking developer mode does. Keys not
        // listed are ignored, and the getter defaults apply only when a key is absent.
        switch (key){

            case "pref_analytics":
                // The flag is also copied into the static App field, so other code sees the change
                // without reading preferences.
                App.ANALYTIC_LOGGING = sharedPreferences.getBoolean(key, true);
                ((SwitchPreference)findPreference(key)).setChecked(App.ANALYTIC_LOGGING);
                break;

            case "pref_support_development":
                ((SwitchPreference)findPreference(key)).setChecked(sharedPreferences.getBoolean(key, true));
                break;

            case "pref_developer_mode":
                // Any write of false, including the setChecked(false) in the developer mode click
                // handler, clears the static flag here.
                App.DEVELOPER_MODE = sharedPreferences.getBoolean(key, false);
                ((SwitchPreference)findPreference(key)).setChecked(App.DEVELOPER_MODE);
                break;

            case "pref_confirm_exit":
                ((SwitchPreference)findPreference(key)).setChecked(sharedPreferences.getBoolean(key, false));
                break;

            case "pref_message_from_developer":

                ((ListPreference)findPreference(key)).setValue(sharedPreferences.getString(key, "1"));
                // getEntry gives the label that matches the stored value, so the summary shows
                // readable text rather than the raw value.
                findPreference(key).setSummary(((ListPreference)findPreference(key)).getEntry());
                break;

            case "pref_browser":

                ((ListPreference)findPreference(key)).setValue(sharedPreferences.getString(key, "pref_browser"));
                findPreference(key).setSummary(((ListPreference)findPreference(key)).getEntry());
                break;

        }

    }

    // ---------------------------------------------------------------------------------------------
    // ------------------------------------------ Lifecycle ----------------------------------------
    // ---------------------------------------------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The findPreference lookups by key below only succeed after this resource is inflated.
        addPreferencesFromResource(R.xml.settings_other_preference);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Paired with the registration in onStart, so no callbacks arrive while the fragment is
        // stopped.
        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Create string with info about the current app version and database version
        String info = String.format(getString(R.string.settings_other_info_version_name),
                MainUtils.getCurrentVersionName(getActivity())) + "\n";
        // The result is three newline-separated lines: version name, version code and the
        // database version.
        info += String.format(getString(R.string.settings_other_info_version_code),
                String.valueOf(MainUtils.getCurrentVersionCode(getActivity()))) + "\n";
        info += String.format(getString(R.string.settings_other_info_database_version),
                String.valueOf(MilitaryAcronymDatabase.DATABASE_VERSION));

        // Set summary info of the info preference
        findPreference("pref_other_info").setSummary(info);

        // Set summary  for message from developer
        findPreference("pref_message_from_developer").setSummary(
                ((ListPreference)findPreference("pref_message_from_developer")).getEntry());

        // Set summary  for browser
        findPreference("pref_browser").setSummary(
                ((ListPreference)findPreference("pref_browser")).getEntry());

        // Set click listener for default settings preference
        findPreference("pref_default_settings").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Asks for confirmation before wiping settings, and returning true marks the click
                // as handled.
                MainUtils.promptDialog(getActivity(),
                        getString(R.string.settings_dialog_messege_restore_settings),
                        getString(R.string.settings_dialog_title_restore_settings))

                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears every key in the default preference file, including keys from
                            // other settings screens. The three resources then write their
                            // declared defaults back, and true forces this even if they were
                            // applied before. apply updates the in-memory values at once, so
                            // setDefaultValues already sees an empty store.
                            mPrefs.edit().clear().apply();
                            PreferenceManager.setDefaultValues(getActivity(), R.xml.settings_advertisement_preference, true);
                            PreferenceManager.setDefaultValues(getActivity(), R.xml.settings_general_preference, true);
                            PreferenceManager.setDefaultValues(getActivity(), R.xml.settings_other_preference, true);
                            Snackbar.make(((SettingsSecondActivity)getActivity()).getCoordinator(),
                                    R.string.settings_snackbar_text_default_settings_restored, Snackbar.LENGTH_SHORT).show();
                            // Sets result code 1 on the host activity for whichever caller started
                            // it for a result.
                            getActivity().setResult(1);
                        }
                    })

                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Do nothing
                        }
                    }).show();

                return true;
            }
        });

        findPreference("pref_developer_mode").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {

                // The switch has already flipped and saved its new value when this runs, so true
                // means the user just turned developer mode on. It is unchecked at once and only
                // checked again if the dialog is confirmed, so cancelling leaves it off. Turning
                // it off shows no dialog, because the change listener has already cleared the
                // flag.
                if(mPrefs.getBoolean("pref_developer_mode", false)) {

                    ((SwitchPreference) preference).setChecked(false);

                    MainUtils.promptDialog(getActivity(),
                            getString(R.string.settings_dialog_messege_developer_mode),
                            getString(R.string.settings_dialog_title_developer_mode))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Snackbar.make(((SettingsSecondActivity) getActivity()).getCoordinator(),
                                            R.string.settings_snackbar_text_developer_mode_enabled, Snackbar.LENGTH_SHORT).show();
                                    // The flag is set directly here, and the setChecked(true)
                                    // below also saves true, which fires the change listener.
                                    App.DEVELOPER_MODE = true;
                                    getActivity().setResult(1);
                                    ((SwitchPreference) preference).setChecked(true);
                                }
                            })

                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing
                                }
                            }).show();

                }

                return true;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here, after onCreate has set mPrefs, and removed again in onStop.
        mPrefs.registerOnSharedPreferenceChangeListener(this);
    }
}
