/*
 * Credits translators listed in the about_translators raw resource, and every item shows a website
 * icon. Tapping an item opens that item's intent string in the browser through MainUtils, using
 * the preferences loaded in onCreate. The help-translate menu item opens a dialog whose email
 * button starts a support email with device details.
 */
package com.solsavia.militaryacronymss.about;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.main.MainUtils;
import com.solsavia.militaryacronymss.settings.SettingsSecondActivity;

public class TranslatorFragment extends AboutFragment
{
    public static final String TAG = "TranslatorFragment";
    /**
     * Loaded in onCreate, which must happen before onAboutItemClicked can use it.
     */
    private SharedPreferences preferences;

    public static TranslatorFragment newInstance(){
        return new TranslatorFragment();
    }

    @Override
    public int getAboutFragmentResource()
    {
        return R.raw.about_translators;
    }

    @Override
    public int getImageResourceForAboutItem(AboutItem item)
    {
        return R.drawable.about_website;
    }

    @Override
    public void onAboutItemClicked(AboutItem item, int index)
    {
        // item.intent is used directly as the URL to open.
        MainUtils.openUrlInBrowser(getActivity()
                ,preferences
                ,item.intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu adds the translator menu.
        setHasOptionsMenu(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.about_translator_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Consumed here by returning true, while every other item goes to the superclass.
            case R.id.about_menu_item_help_translate:
            {
                showHelpTranslateDialog();
                return true;
            }

            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    public void showHelpTranslateDialog()
    {
        // A new dialog is built on each call, so repeated taps each open their own dialog.
        AlertDialog.Builder helpTranslateDialog = new AlertDialog.Builder(getActivity());
        helpTranslateDialog.setTitle(R.string.settings_dialog_title_help_translate);
        helpTranslateDialog.setMessage(R.string.settings_dialog_messege_help_translate);
        // The email button uses the same arguments as FaqFragment.emailSupport, and it casts the
        // host to SettingsSecondActivity for the coordinator.
        helpTranslateDialog.setPositiveButton(R.string.main_utils_email, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                MainUtils.openEmailClient(getActivity()
                        , "feedback@exampledev.example"
                        , MainUtils.getDeviceInfoForSupportEmail(getActivity())
                        , getString(R.string.app_name)
                        , ((SettingsSecondActivity)getActivity()).getCoordinator(), getPrefs());
            }
        });
        // The decline button has an empty handler, and the dialog closes on its own when any
        // button is pressed.
        helpTranslateDialog.setNegativeButton(R.string.main_utils_no_thanks, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                //do nothing
            }
        });
        AlertDialog dialog = helpTranslateDialog.create();
        dialog.show();
    }
}
