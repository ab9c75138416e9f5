/*
 * Shows the advertisement settings and sells the ad-free in-app item through IabHelper. onCreate
 * loads the default and obscured preferences, then onActivityCreated builds the helper and calls
 * addPurchasePreference. If the obscured "morty" flag is already true, the purchased layout is
 * shown at once; otherwise setup runs asynchronously, onIabSetupFinished queries the inventory,
 * and onQueryInventoryFinished picks a layout through setupLayout. The purchase button in the
 * unpurchased layout starts the purchase flow, whose result arrives in onIabPurchaseFinished and
 * sets the flag. A billing broadcast received between onStart and onStop triggers a fresh
 * inventory query, and onDestroy disposes the helper.
 */
package com.solsavia.militaryacronymss.settings;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.extras.WebDialog;
import com.solsavia.militaryacronymss.main.MainUtils;
import com.solsavia.militaryacronymss.market.IabBroadcastReceiver;
import com.solsavia.militaryacronymss.market.IabHelper;
import com.solsavia.militaryacronymss.market.IabResult;
import com.solsavia.militaryacronymss.market.Inventory;
import com.solsavia.militaryacronymss.market.ObscuredSharedPreferences;
import com.solsavia.militaryacronymss.market.Purchase;
import com.solsavia.militaryacronymss.skytrait.SkytraitLog;
import com.solsavia.militaryacronymss.skytrait.SkytraitMarket;

public class AdvertisementPreferenceFragmet extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, WebDialog.WebDialogListener,
        IabBroadcastReceiver.IabBroadcastListener, IabHelper.OnConsumeFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener,
        IabHelper.QueryInventoryFinishedListener {
    /**
     * Request code passed to launchPurchaseFlow to identify the purchase activity result.
     */
    public static final int RC_REQUEST = 10001;
    public static final String TAG = "AdvertisementSettingFragment";
    public static AdvertisementPreferenceFragmet newInstance() {
        return new AdvertisementPreferenceFragmet();
    }
    private IabHelper helper;
    /**
     * Recorded from the setup result; the purchase button checks it before launching a purchase.
     */
    private boolean setupSucceeded;
    private SharedPreferences prefs;
    private IabBroadcastReceiver broadcastReceiver;
    /**
     * Holds the "morty" flag that marks the ad-free item as owned; addPurchasePreference reads it,
     * and a successful inventory query or purchase writes it.
     */
    private ObscuredSharedPreferences obscuredPrefs;
    private final String webDialogTag = "web_dialog";

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "pref_advertisement":
                ((SwitchPreference) findPreference(key)).setChecked(sharedPreferences.getBoolean(key, true));
                // Result code 3 tells the hosting activity's caller that the advertisement switch
                // changed; the listener is registered only between onStart and onStop, so changes
                // made outside that window do not reach here.
                getActivity().setResult(3);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        prefs.registerOnSharedPreferenceChangeListener(this);
        // register the broadcast receiver
        if (broadcastReceiver == null) {
            // The surrounding null check keeps one receiver registered at a time; onStop
            // unregisters it and clears the field, so the next onStart registers it again.
            broadcastReceiver = new IabBroadcastReceiver(this);
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            getActivity().registerReceiver(broadcastReceiver, broadcastFilter);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.settings_advertisement_preference, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.settings_menu_item_advertisement_link:
                MainUtils.openUrlInBrowser(getActivity(), prefs, "https://www.google.com/adsense/start/#?modal_active=none");
                return true;
            case R.id.settings_menu_item_billing_policy:
                // Without a network the policy dialog is not opened, and a snackbar says so
                // instead.
                if(MainUtils.isNetworkAvailable(getActivity())) {
                    WebDialog.newInstance("http://policies.example/mad/android/billing_policy.html", getString(R.string.settings_menu_item_billing_policy), webDialogTag).show(getChildFragmentManager(), webDialogTag);
                }else{
                    Snackbar.make(((SettingsSecondActivity)getActivity()).getCoordinator(), R.string.settings_snackbar_text_no_internet, Snackbar.LENGTH_SHORT).show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Both preference objects must exist before onStart registers the listener and before
        // addPurchasePreference reads the flag.
        obscuredPrefs = new ObscuredSharedPreferences(getActivity(), getActivity().getSharedPreferences("birdperson", 0));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Get the public key
        final String base64EncodedPublicKey = SkytraitMarket.getApiKey();
        // Create the helper, passing it our context and the public key to verify signatures with
        helper = new IabHelper(getActivity(), base64EncodedPublicKey);
        //Add the purchase preference
        addPurchasePreference();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        //Unregister shared preferences listener
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Needs the helper built in onActivityCreated; when the flag is already set, billing setup is
     * skipped and the store is never queried.
     */
    public void addPurchasePreference(){
        // Clearing the current screen first keeps the next layout from being added on top of
        // preferences already shown.
        setPreferenceScreen(null);
        //Check if adfree has already been purchased
        if (!obscuredPrefs.getBoolean("morty", false)) {
            //Start the setup process for the item
            helper.startSetup(this);
        } else {
            //If the controls have already been disabled then simply remove the purchase button and load the preference
            addPreferencesFromResource(R.xml.settings_advertisement_preference);
        }
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // Have we been disposed of in the meantime? If so, quit.
        setupSucceeded = result.isSuccess();
        // A null helper means onDestroy ran before setup finished; in that case, or when setup
        // failed, the unpurchased layout is shown, and its purchase button then reports a setup
        // error because setupSucceeded is false.
        if (!setupSucceeded || helper == null) {
            setupLayout(false);
            return;
        }
        //Query for the inventory
        try {
            helper.queryInventoryAsync(AdvertisementPreferenceFragmet.this);
        } catch (IabHelper.IabAsyncInProgressException e) {
            // The helper allows only one async operation at a time; if another is running, the
            // query is dropped and the unpurchased layout is shown.
            SkytraitLog.logException(getActivity(), TAG, e);
            Snackbar.make(((SettingsSecondActivity)getActivity()).getCoordinator(), R.string.market_snackbar_text_error_query, Snackbar.LENGTH_SHORT).show();
            setupLayout(false);
        }
    }

    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        if (result.isSuccess()) {
        }
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        if (result.isFailure()) {
            Snackbar.make(((SettingsSecondActivity)getActivity()).getCoordinator(), R.string.market_snackbar_text_error_query, Snackbar.LENGTH_SHORT).show();
            setupLayout(false);
            return;
        }
        // Does the user have the premium upgrade?
        boolean adfree = inv.getPurchase("com.example.militaryacronyms.inappbilling.adfree") != null;
        // Update the obscured shared preferences
        if(adfree) {
            // A missing purchase never clears the flag, so once it is set it stays true, and later
            // launches skip the store query.
            obscuredPrefs.edit().putBoolean("morty", true).apply();
        }
        //Setup the layout
        setupLayout(adfree);
    }

    public void setupLayout(boolean adfree){
        setPreferenceScreen(null);
        // Ownership picks one of the two preference XML files; only the unpurchased one has the
        // purchase prompt looked up below.
        addPreferencesFromResource(adfree ? R.xml.settings_advertisement_preference : R.xml.settings_advertisement_not_purchased_preference);
        if(!adfree){
            findPreference("pref_advertisement_purchase_prompt").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Guards against a tap before setup has succeeded or after onDestroy has
                    // cleared the helper.
                    if(setupSucceeded && helper != null){
                        try {
                            helper.launchPurchaseFlow(getActivity(), "com.example.militaryacronyms.inappbilling.adfree", RC_REQUEST,
                                    AdvertisementPreferenceFragmet.this);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            SkytraitLog.logException(getActivity(), TAG, e);
                            Snackbar.make(((SettingsSecondActivity)getActivity()).getCoordinator(), R.string.market_snackbar_text_error_purchasing, Snackbar.LENGTH_SHORT).show();
                        }
                    }else{
                        Snackbar.make(((SettingsSecondActivity)getActivity()).getCoordinator(), R.string.market_snackbar_text_error_setup, Snackbar.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure()) {
            // Any other failure response shows a purchasing error; every failure returns before
            // the purchase object is read.
            if(result.getResponse()!=-1005) { //cancelled purchase
                Snackbar.make(((SettingsSecondActivity)getActivity()).getCoordinator(), R.string.market_snackbar_text_error_purchasing, Snackbar.LENGTH_SHORT).show();
            }
            return;
        }
        if (purchase.getSku().equals("com.example.militaryacronyms.inappbilling.adfree")) {
            Snackbar.make(((SettingsSecondActivity)getActivity()).getCoordinator(), R.string.market_snackbar_text_thank_you_purchase, Snackbar.LENGTH_SHORT).show();
            // Disable the advertisement controls
            obscuredPrefs.edit().putBoolean("morty", true).apply();
            // Turns the advertisement switch off together with setting the owned flag; while the
            // listener is registered, this write also runs onSharedPreferenceChanged.
            prefs.edit().putBoolean("pref_advertisement", false).apply();
        }
    }

    /**
     * Returns null before onActivityCreated and after onDestroy.
     */
    public IabHelper getHelper() {
        return helper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            try {
                // Disposal waits until any running async operation finishes; exceptions are logged
                // rather than thrown during teardown, and clearing the field makes later setup and
                // broadcast callbacks see null.
                helper.disposeWhenFinished();
            }catch (Exception e){
                SkytraitLog.logException(getActivity(), TAG, e);
            }
            helper = null;
        }
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        if (helper != null) {
            // The re-query reuses onQueryInventoryFinished, so a purchase made elsewhere sets the
            // flag and rebuilds the layout.
            try {
                helper.queryInventoryAsync(AdvertisementPreferenceFragmet.this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                SkytraitLog.logException(getActivity(), TAG, e);
                Snackbar.make(((SettingsSecondActivity)getActivity()).getCoordinator(), R.string.market_snackbar_text_error_query, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailToLoadWebDialog(String dialogTag) {
        // Shows a connection error and logs an app_error event marked web_dialog_fail for the
        // failed policy dialog.
        Snackbar.make(((SettingsSecondActivity)getActivity()).getCoordinator(), R.string.main_utils_unable_to_connect, Snackbar.LENGTH_SHORT).show();
        //report the failure
        Bundle webDialogFail = new Bundle();
        webDialogFail.putString("description", "web_dialog_fail");
        SkytraitLog.logEvent(getActivity(), "app_error", webDialogFail, TAG);
    }
}
