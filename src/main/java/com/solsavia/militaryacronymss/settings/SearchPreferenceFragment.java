/*
 * Shows the search settings screen from an XML preference resource and keeps its switches in step
 * with stored SharedPreferences through a listener registered in onStart and removed in onStop.
 * onViewCreated wires two click handlers. One confirms and then deletes all offline acronyms
 * through the App's database, and the other opens an EditTextDialog for the suggestion count. The
 * entered text comes back through the EditTextDialogListener methods, where it is checked against
 * minimum and maximum integer resources before being stored as a string.
 */
package com.solsavia.militaryacronymss.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.extras.EditTextDialog;
import com.solsavia.militaryacronymss.extras.TextPreference;
import com.solsavia.militaryacronymss.main.App;
import com.solsavia.militaryacronymss.main.MainUtils;

// #############################################################################################
// ########################## Main Functions ###################################################
// #############################################################################################

public class SearchPreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, EditTextDialog.EditTextDialogListener{

    public final String TAG = "SearchPreferenceFragment";
    public SharedPreferences mPrefs;

    // Dialog tags
    private final String suggestionCountDialogTag = "suggestion_count_dialog";

    public static SearchPreferenceFragment newInstance() { return new SearchPreferenceFragment();}

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Syncs switch widgets with values written elsewhere, and the getter defaults apply only
        // when a key is absent.
        switch (key){

            case "pref_multiple":
                ((SwitchPreference)findPreference(key)).setChecked(sharedPreferences.getBoolean(key, false));
                break;

            case "pref_suggestion_count":
                // No widget update here, because onEditTextDialogPositiveClick sets the displayed
                // count directly after a valid entry.
                break;

            case "pref_offline":
                ((SwitchPreference)findPreference(key)).setChecked(sharedPreferences.getBoolean(key, true));
                break;

            case "pref_suggestions":
                ((SwitchPreference)findPreference(key)).setChecked(sharedPreferences.getBoolean(key, true));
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
        addPreferencesFromResource(R.xml.settings_search_preference);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set click listener for clear offline preference
        findPreference("pref_clear_offline").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                MainUtils.promptDialog(getActivity(),
                        getString(R.string.settings_dialog_message_delete_offline),
                        getString(R.string.settings_dialog_title_delete_offline))

                .setPositiveButton(R.string.main_utils_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Delete all the offline acronyms in the database
                        ((App)getActivity().getApplication()).getDatabase().deleteAllOfflineAsync();

                        // Only show Snackbar if in settings
                        if(getActivity() instanceof SettingsSecondActivity){
                            Snackbar.make(((SettingsSecondActivity)getActivity()).getCoordinator(),
                                    R.string.settings_snackbar_text_offline_deleted,
                                    Snackbar.LENGTH_SHORT).show();
                        }
                    }
                })

                .setNegativeButton(R.string.main_utils_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }).show();

                return true;
            }
        });

        findPreference("pref_suggestion_count").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {


                // Prefills the stored count, defaulting to "5", and shows the dialog through
                // getChildFragmentManager as a child of this fragment; the tag passed in is what
                // onEditTextDialogPositiveClick matches on.
                EditTextDialog.newInstance(
                        getString(R.string.settings_search_title_suggestion_count),
                        getString(R.string.settings_dialog_message_suggestion_count),
                        mPrefs.getString("pref_suggestion_count", "5"),
                        suggestionCountDialogTag,
                        getString(R.string.settings_search_title_suggestion_count),
                        true).show(getChildFragmentManager(), suggestionCountDialogTag);

                return true;
            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();

        mPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        mPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onEditTextDialogPositiveClick(String tag, String text) {

        // Empty input is rejected with a Snackbar and nothing is saved, and tags other than the
        // suggestion count tag fall through the switch without effect.
        if(text.isEmpty()){

            Snackbar.make(
                    ((SettingsSecondActivity)getActivity()).getCoordinator(),
                    getString(R.string.settings_snackbar_message_value_empty),
                    Snackbar.LENGTH_SHORT
            ).show();
        }
        else {

            // Check if the dialog that called this can be identified
            switch (tag) {

                case suggestionCountDialogTag:

                    // Text that is not a whole number in int range is out of bounds too.
                    int num;
                    try {
                        // For example, "12" parses to 12 and is then range-checked. "abc", or
                        // "99999999999" which overflows int, falls to Integer.MAX_VALUE and fails
                        // the max check unless the maximum resource is itself Integer.MAX_VALUE.
                        num = Integer.parseInt(text);
                    } catch (NumberFormatException e) {
                        num = Integer.MAX_VALUE;
                    }
                    int maxNum = getResources().getInteger(R.integer.settings_search_suggestion_max);
                    int minNum = getResources().getInteger(R.integer.settings_search_suggestion_min);

                    // Check if text input number is within the bounds for this preference
                    if (num > maxNum | num < minNum) {
                        Snackbar.make(
                                ((SettingsSecondActivity) getActivity()).getCoordinator(),
                                String.format(getString(R.string.settings_snackbar_message_out_of_bounds), text),
                                Snackbar.LENGTH_SHORT
                        ).show();
                    } else {
                        // Stored as the typed string, not an int, to match the getString read in
                        // the click handler, so "05" passes the range check and is saved as "05".
                        mPrefs.edit().putString("pref_suggestion_count", text).apply();
                        ((TextPreference)findPreference("pref_suggestion_count")).setTextValue(text);
                    }

                    break;

            }
        }
    }

    /**
     * Declining or cancelling leaves the stored count unchanged.
     */
    @Override
    public void onEditTextDialogNegativeClick(String tag) {

    }

    @Override
    public void onEditTextDialogCancel(String tag) {

    }

}
