/*
 * Runs the developer page: its icons open external web pages, and its donate buttons sell in-app
 * donations through IabHelper. Billing starts when onActivityCreated builds the helper and starts
 * setup. onIabSetupFinished records whether setup worked and queries the inventory, and
 * onQueryInventoryFinished consumes any donations the user already owns. A donate tap goes through
 * openDonation, which only launches a purchase after setup has succeeded. onIabPurchaseFinished
 * thanks the user and consumes recognised donations. Between onStart and onStop a receiver listens
 * for purchase updates and repeats the inventory query, and every error appears as a snackbar on
 * the coordinator of the host SettingsSecondActivity.
 */
package com.solsavia.militaryacronymss.about;

import android.app.Fragment;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.extras.WebDialog;
import com.solsavia.militaryacronymss.main.MainUtils;
import com.solsavia.militaryacronymss.market.IabBroadcastReceiver;
import com.solsavia.militaryacronymss.market.IabHelper;
import com.solsavia.militaryacronymss.market.IabResult;
import com.solsavia.militaryacronymss.market.Inventory;
import com.solsavia.militaryacronymss.market.Purchase;
import com.solsavia.militaryacronymss.settings.SettingsSecondActivity;
import com.solsavia.militaryacronymss.skytrait.SkytraitLog;
import com.solsavia.militaryacronymss.skytrait.SkytraitMarket;

public class DeveloperFragment extends Fragment
        implements View.OnClickListener, WebDialog.WebDialogListener
        , IabBroadcastReceiver.IabBroadcastListener , IabHelper.OnConsumeFinishedListener
        , IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener
        , IabHelper.QueryInventoryFinishedListener
{
    public static final String TAG = "DeveloperFragment";
    /**
     * Request code passed to launchPurchaseFlow, so the purchase result comes back tagged with
     * this value.
     */
    public static final int RC_REQUEST = 10001;

    /**
     * Null until onActivityCreated builds it and again after onDestroy, which is why openDonation
     * and receivedBroadcast check it before use.
     */
    private IabHelper iabHelper;
    /**
     * Non-null only between onStart and onStop, so at most one receiver is registered at a time.
     */
    private IabBroadcastReceiver broadcastReceiver;
    /**
     * Written only by onIabSetupFinished, so it stays false until setup reports success and
     * purchases and refresh queries are refused before then.
     */
    private boolean setupSuccessful;
    /**
     * Default shared preferences, handed to MainUtils.openUrlInBrowser for every external link.
     */
    private SharedPreferences preferences;

    public static DeveloperFragment newInstance(){
        return new DeveloperFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onIabPurchaseFinished(@NonNull IabResult result, @Nullable Purchase purchase)
    {
        // A failed purchase with response -1005 shows nothing, and every other failure code shows
        // the purchasing error snackbar.
        if(result.isFailure())
        {
            switch (result.getResponse())
            {
                case -1005:
                {
                    break;
                }

                default:
                {
                    Snackbar.make((((SettingsSecondActivity)getActivity()).getCoordinator())
                            ,R.string.market_snackbar_text_error_purchasing, Snackbar.LENGTH_SHORT).show();
                    break;
                }
            }
        }
        else
        {
            // On success the SKU is compared against the three donation SKUs that onClick passes
            // to openDonation.
            String sku = purchase.getSku();
            boolean dataValid = false;
            if(sku.equals("com.solsavia.militaryacronymss.donate.beer")
                    || sku.equals("com.solsavia.militaryacronyms.inappbilling.donate")
                    || sku.equals("com.solsavia.militaryacronymss.donate.dinner")
                    )
            {
                dataValid = true;
            }
            // Only a recognised donation is thanked and consumed, and consuming clears ownership
            // so the same donation can be bought again.
            if(dataValid)
            {
                Snackbar.make((((SettingsSecondActivity)getActivity()).getCoordinator())
                        ,R.string.market_snackbar_text_thank_you_donation, Snackbar.LENGTH_SHORT).show();
                try
                {
                    // This throws if another async helper operation is still running, and the
                    // exception is only logged, so the user gets no error message.
                    iabHelper.consumeAsync(purchase, DeveloperFragment.this);
                }
                catch (IabHelper.IabAsyncInProgressException e)
                {
                    SkytraitLog.logException(getActivity(),TAG,e);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.about_developer_fragment, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The switch has only a default branch, so every item is passed to the superclass.
        switch (item.getItemId())
        {
            default:
            {
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The helper is built here rather than in onCreate because it takes the attached activity
        // as its context.
        String base64EncodedPublicKey = SkytraitMarket.getApiKey();
        iabHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
        // Setup runs asynchronously and reports to onIabSetupFinished, which is where
        // setupSuccessful is set.
        iabHelper.startSetup(this);
    }

    @Override
    public void onIabSetupFinished(@NonNull IabResult result)
    {
        // The flag is stored before the query starts, so the later purchase and broadcast paths
        // can rely on it.
        setupSuccessful = result.isSuccess();

        if(setupSuccessful)
        {
            try
            {
                // This first query lets onQueryInventoryFinished consume donations left owned by
                // earlier sessions.
                iabHelper.queryInventoryAsync(DeveloperFragment.this);
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                SkytraitLog.logException(getActivity(),TAG,e);

                // A busy helper is reported with the same setup-error text as a failed setup.
                Snackbar.make((((SettingsSecondActivity)getActivity()).getCoordinator())
                        ,R.string.market_snackbar_text_error_setup, Snackbar.LENGTH_SHORT).show();
            }
        }
        else
        {
            Snackbar.make((((SettingsSecondActivity)getActivity()).getCoordinator())
                    ,R.string.market_snackbar_text_error_setup, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.about_developer_fragment
                ,container, false);
    }

    /**
     * Returns null before onActivityCreated and after onDestroy.
     */
    public IabHelper getHelper()
    {
        return iabHelper;
    }

    @Override
    public void onDestroy()
    {
        if(iabHelper!=null)
        {
            try
            {
                // Any failure while disposing is logged, and the field is cleared anyway so that
                // later calls see no helper.
                iabHelper.disposeWhenFinished();
            }
            catch (Exception e)
            {
                SkytraitLog.logException(getActivity(),TAG,e);
            }
            iabHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // All ten views share this fragment as click listener and are told apart by id in onClick.
        view.findViewById(R.id.about_developer_fragment_social_media_image_google_play).setOnClickListener(this);
        view.findViewById(R.id.about_developer_fragment_social_media_image_google_plus).setOnClickListener(this);
        view.findViewById(R.id.about_developer_fragment_social_media_image_twitter).setOnClickListener(this);
        view.findViewById(R.id.about_developer_fragment_social_media_image_facebook).setOnClickListener(this);
        view.findViewById(R.id.about_developer_fragment_social_media_image_website).setOnClickListener(this);
        view.findViewById(R.id.about_developer_fragment_social_media_image_youtube).setOnClickListener(this);
        view.findViewById(R.id.about_developer_fragment_donate_beer).setOnClickListener(this);
        view.findViewById(R.id.about_developer_fragment_donate_lunch).setOnClickListener(this);
        view.findViewById(R.id.about_developer_fragment_donate_dinner).setOnClickListener(this);
        view.findViewById(R.id.about_developer_fragment_donate_other).setOnClickListener(this);
    }

    @Override
    public void onConsumeFinished(@NonNull Purchase purchase
            , @NonNull IabResult result)
    {
        // Both success and failure of a consume are ignored, so nothing is shown to the user.
        if(result.isSuccess())
        {
            //do nothing
        }
    }

    @Override
    public void onQueryInventoryFinished(@NonNull IabResult result, @NonNull Inventory inv)
    {
        if(result.isFailure())
        {
            Snackbar.make((((SettingsSecondActivity)getActivity()).getCoordinator())
                    ,R.string.market_snackbar_text_error_query,Snackbar.LENGTH_SHORT).show();
        }
        else
        {
            // getPurchase returns null for SKUs the user does not own, and consumeIfNotNull skips
            // those.
            Purchase purchaseDonationBeer = inv.getPurchase("com.solsavia.militaryacronymss.donate.beer");
            Purchase purchaseDonationBeerPoorVersion = inv.getPurchase("com.solsavia.militaryacronymss.donate.beer");
            Purchase purchaseDonationDinner = inv.getPurchase("com.solsavia.militaryacronymss.donate.dinner");

            consumeIfNotNull(purchaseDonationBeer);
            consumeIfNotNull(purchaseDonationBeerPoorVersion);
            consumeIfNotNull(purchaseDonationDinner);
        }
    }

    /**
     * Consumes a purchase only when it is non-null. If the helper is already busy the exception is
     * logged and the purchase stays owned.
     */
    public void consumeIfNotNull(Purchase purchase)
    {
        if(purchase!=null)
        {
            try
            {
                iabHelper.consumeAsync(purchase, DeveloperFragment.this);
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                SkytraitLog.logException(getActivity(),TAG,e);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Set only by the link cases, and ids with no case fall through without any action.
        String url;
        switch (v.getId())
        {
            case R.id.about_developer_fragment_social_media_image_website:
            {
                url = "http://www.exampledev.example";
                MainUtils.openUrlInBrowser(getActivity(), preferences, url);
                break;
            }

            case R.id.about_developer_fragment_social_media_image_google_play:
            {
                url = "http://play.google.com/store/search?q=exampledev";
                MainUtils.openUrlInBrowser(getActivity(), preferences, url);
                break;
            }

            case R.id.about_developer_fragment_social_media_image_google_plus:
            {
                url = "http://plus.google.com/+ExampleDev/posts";
                MainUtils.openUrlInBrowser(getActivity(), preferences, url);
                break;
            }

            case R.id.about_developer_fragment_social_media_image_facebook:
            {
                url = "https://www.facebook.com/exampledev";
                MainUtils.openUrlInBrowser(getActivity(), preferences, url);
                break;
            }

            case R.id.about_developer_fragment_social_media_image_twitter:
            {
                url = "https://www.twitter.com/exampledev";
                MainUtils.openUrlInBrowser(getActivity(), preferences, url);
                break;
            }

            case R.id.about_developer_fragment_social_media_image_youtube:
            {
                url = "http://www.youtube.com/channel/CHANNEL_ID";
                MainUtils.openUrlInBrowser(getActivity(), preferences, url);
                break;
            }

            // The three donate buttons use billing with a fixed SKU each, while the "other" button
            // opens a web page instead.
            case R.id.about_developer_fragment_donate_beer:
            {
                openDonation("com.solsavia.militaryacronymss.donate.beer");
                break;
            }

            case R.id.about_developer_fragment_donate_lunch:
            {
                openDonation("com.solsavia.militaryacronyms.inappbilling.donate");
                break;
            }

            case R.id.about_developer_fragment_donate_dinner:
            {
                openDonation("com.solsavia.militaryacronymss.donate.dinner");
                break;
            }

            case R.id.about_developer_fragment_donate_other:
            {
                url = "https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=BUTTON_ID";
                MainUtils.openUrlInBrowser(getActivity(), preferences, url);
                break;
            }
        }
    }

    @Override
    public void onStop()
    {
        // Pairs with onStart, and clearing the field lets the next onStart register a fresh
        // receiver.
        if(broadcastReceiver!=null)
        {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        super.onStop();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The null check stops a second registration if onStart runs without a matching onStop.
        if(broadcastReceiver==null)
        {
            broadcastReceiver = new IabBroadcastReceiver(this);
            // Listens for the platform's billing purchases-updated broadcast, which the receiver
            // forwards to receivedBroadcast.
            IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
            getActivity().registerReceiver(broadcastReceiver, broadcastFilter);
        }
    }

    public void openDonation(String sku)
    {
        // Both setup success and a live helper are required, and otherwise the user sees the setup
        // error.
        if(setupSuccessful && iabHelper!=null)
        {
            try
            {
                // The outcome arrives in onIabPurchaseFinished, tagged with RC_REQUEST.
                iabHelper.launchPurchaseFlow(getActivity()
                        ,sku
                        ,RC_REQUEST
                        ,this);
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                SkytraitLog.logException(getActivity(),TAG,e);

                Snackbar.make((((SettingsSecondActivity)getActivity()).getCoordinator())
                        ,R.string.market_snackbar_text_error_purchasing, Snackbar.LENGTH_SHORT).show();
            }
        }
        else
        {
            Snackbar.make((((SettingsSecondActivity)getActivity()).getCoordinator())
                    ,R.string.market_snackbar_text_error_setup, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void receivedBroadcast()
    {
        // Broadcasts that arrive before setup succeeds, or after the helper is gone, are dropped
        // silently.
        if(setupSuccessful && iabHelper!=null)
        {
            try
            {
                iabHelper.queryInventoryAsync(DeveloperFragment.this);
            }
            catch (IabHelper.IabAsyncInProgressException e)
            {
                SkytraitLog.logException(getActivity(),TAG,e);

                Snackbar.make((((SettingsSecondActivity)getActivity()).getCoordinator())
                        ,R.string.market_snackbar_text_error_query,Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailToLoadWebDialog(String tag)
    {
        // A web dialog that fails to load is reported as having no internet connection.
        Snackbar.make((((SettingsSecondActivity)getActivity()).getCoordinator())
                ,R.string.settings_snackbar_text_no_internet, Snackbar.LENGTH_SHORT).show();
    }

}
