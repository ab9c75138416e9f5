/*
 * Shows the FAQ list that AboutFragment builds from the about_faq raw resource, with no image for
 * any item. Both the email menu item and any list item whose subtitle holds the support address
 * call emailSupport, which opens an email client with device details attached.
 */
package com.solsavia.militaryacronymss.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.main.MainUtils;
import com.solsavia.militaryacronymss.settings.SettingsSecondActivity;

public class FaqFragment extends AboutFragment
{
    public static final String TAG = "FaqFragment";

    public static FaqFragment newInstance(){
        return new FaqFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu adds the FAQ menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.about_faq_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Handled here and consumed by returning true, while every other item goes to the
            // superclass.
            case R.id.about_menu_item_email:
            {
                emailSupport();
                return true;
            }

            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    public void emailSupport()
    {
        // Passes the support address, device details from MainUtils, the app name, the host's
        // coordinator and the preferences from AboutFragment, so the host must be a
        // SettingsSecondActivity.
        MainUtils.openEmailClient(getActivity()
                ,"feedback@exampledev.example"
                , MainUtils.getDeviceInfoForSupportEmail(getActivity())
                ,getString(R.string.app_name)
                ,((SettingsSecondActivity)getActivity()).getCoordinator(), getPrefs());
    }

    @Override
    public void onAboutItemClicked(AboutItem item, int index)
    {
        // Only items whose subtitle contains the support address react, and taps on all other
        // items are ignored.
        if(item.subTitle.contains("feedback@exampledev.example"))
        {
            emailSupport();
        }
    }

    @Override
    public int getAboutFragmentResource()
    {
        return R.raw.about_faq;
    }

    @Override
    public int getImageResourceForAboutItem(AboutItem item)
    {
        // Returns -1 for every item, the same value LegalFragment returns for items without
        // extras.
        return -1;
    }
}
