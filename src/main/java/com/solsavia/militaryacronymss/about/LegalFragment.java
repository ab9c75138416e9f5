package com.solsavia.militaryacronymss.about;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.extras.WebDialog;
import com.solsavia.militaryacronymss.main.MainUtils;
import com.solsavia.militaryacronymss.settings.SettingsSecondActivity;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.License;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;

public class LegalFragment extends AboutFragment
{
    public static final String TAG = "LegalFragment";
    /**
     * Tag strings used both as the WebDialog's own tag and as the fragment-manager tag when it is
     * shown.
     */
    private final String privacyWebDialogTag = "privacy_web_dialog";
    private final String termsWebDialogTag = "terms_web_dialog";

    public LegalFragment(){}

    public static LegalFragment newInstance(){
        return new LegalFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu adds the legal menu.
        setHasOptionsMenu(true);
    }

    @Override
    public int getAboutFragmentResource()
    {
        return R.raw.about_legal;
    }

    @Override
    public void onAboutItemClicked(AboutItem item, int index)
    {
        // Each clickable item must carry all three extras, since toString is called on each value
        // directly.
        String licenseString = item.extras.get("license").toString();
        String link = item.extras.get("link").toString();
        String copyright = item.extras.get("copyright").toString();

        // A license name that getLicense does not recognise gives a null license, which is passed
        // into the Notice as is.
        License license = getLicense(licenseString);

        Notice notice = new Notice(item.title
                ,link
                ,copyright
                ,license);


        // The dialog shows the license summary rather than the full text, and holds this single
        // notice.
        LicensesDialog dialog = new LicensesDialog.Builder(getActivity())
                .setShowFullLicenseText(false)
                .setNotices(notice)
                .build();

        dialog.showAppCompat();
    }

    /**
     * Matches exactly and is case-sensitive, so "apache" gives Apache 2.0, "mit" gives MIT, and
     * "Apache" gives null.
     */
    public License getLicense(String license)
    {
        if(license.equals("apache"))
        {
            return new ApacheSoftwareLicense20();
        }
        else if(license.equals("mit"))
        {
            return new MITLicense();
        }
        else
        {
            return null;
        }
    }
    @Override
    public int getImageResourceForAboutItem(AboutItem item)
    {
        // Items with any extras get the link icon and all others get -1; for example, a plain
        // heading with no extras shows no icon.
        return (!item.extras.isEmpty() ? R.drawable.about_license_link : -1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.about_legal_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.about_menu_item_terms_of_service:
            {
                // Network is checked before the dialog is built, so offline users get a snackbar
                // instead of an empty dialog.
                if(MainUtils.isNetworkAvailable(getActivity()))
                {
                    WebDialog
                            .newInstance("http://exampledev.example/mad/android/terms_of_service.html"
                                    , getString(R.string.about_menu_item_terms_of_service)
                                    ,termsWebDialogTag)
                            .show(getChildFragmentManager(), privacyWebDialogTag);
                }
                else
                {
                    Snackbar.make((((SettingsSecondActivity)getActivity()).getCoordinator())
                            ,R.string.settings_snackbar_text_no_internet,Snackbar.LENGTH_SHORT).show();
                }
                // Returns true whether or not the dialog opened, so the menu event never reaches
                // the superclass.
                return true;
            }

            case R.id.about_menu_item_privacy_policy:
            {
                if(MainUtils.isNetworkAvailable(getActivity()))
                {
                    WebDialog
                            .newInstance("http://exampledev.example/mad/android/privacy_policy.html"
                                    , getString(R.string.about_menu_item_privacy_policy)
                                    ,privacyWebDialogTag)
                            .show(getChildFragmentManager(), termsWebDialogTag);
                }
                else
                {
                    Snackbar.make((((SettingsSecondActivity)getActivity()).getCoordinator())
                            ,R.string.settings_snackbar_text_no_internet,Snackbar.LENGTH_SHORT).show();
                }
                return true;
            }

            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }
}
