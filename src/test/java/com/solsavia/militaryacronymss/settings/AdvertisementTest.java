/*
 * Tests for the billing and developer screens of SettingsSecondActivity, each opened with a
 * "preference_fragment" extra. IabHelper.setOwnedSkus decides which SKUs billing reports as owned;
 * with none, purchases fail and the screen shows the purchase error snackbar. The @After reset
 * keeps a test that grants ownership from affecting the next test. Checks go through the
 * preference fragment, the snackbar text and the intents the activity starts.
 */
package com.solsavia.militaryacronymss.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.market.IabHelper;
import com.solsavia.militaryacronymss.market.ObscuredSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Billing through the stand-in, which answers unpaid unless the test itself owns an SKU. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {
    /**
     * The SKU that, once reported as owned, replaces the purchase prompt with the advertisement
     * switch.
     */
    private static final String AD_FREE = "com.example.militaryacronyms.inappbilling.adfree";

    @After
    public void ownNothing() {
        // With no arguments, setOwnedSkus leaves no SKU owned.
        IabHelper.setOwnedSkus();
    }

    private Activity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSecondActivity.class)
                .putExtra("preference_fragment", id);
        Activity activity = Robolectric.buildActivity(SettingsSecondActivity.class, intent).setup().get();
        // Idling lets the billing setup callbacks run, so the screen already reflects ownership
        // when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragment screen(Activity activity) {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_second_activity_container);
    }

    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Returns null when no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void unpaidPurchasePromptShowsPurchaseError() {
        Activity activity = open(Settings.SETTINGS_ITEM_ADVERTISEMENT);
        // When unpaid, the screen offers only the purchase prompt and not the switch.
        assertNull(screen(activity).findPreference("pref_advertisement"));
        assertNotNull(screen(activity).findPreference("pref_advertisement_purchase_prompt"));

        ListView list = screen(activity).getView().findViewById(android.R.id.list);
        // Position 0 of the preference list is the purchase prompt.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.market_snackbar_text_error_purchasing), snackbar(activity));
    }

    @Test
    public void purchasesUpdatedQueriesAgainAndOwnershipIsRemembered() {
        Activity activity = open(Settings.SETTINGS_ITEM_ADVERTISEMENT);
        assertNull(screen(activity).findPreference("pref_advertisement"));

        IabHelper.setOwnedSkus(AD_FREE);
        // The PURCHASES_UPDATED broadcast makes the screen query billing again, which now reports
        // the SKU as owned, and swap the prompt for a SwitchPreference.
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(activity).findPreference("pref_advertisement") instanceof SwitchPreference);

        // Ownership is stored in "birdperson" under "morty" only through
        // ObscuredSharedPreferences: read through it the value is true, while the raw preferences
        // hold neither that key nor the string "true".
        SharedPreferences stored = activity.getSharedPreferences("birdperson", 0);
        assertTrue(new ObscuredSharedPreferences(activity, stored).getBoolean("morty", false));
        assertFalse(stored.getAll().containsKey("morty"));
        assertFalse(stored.getAll().containsValue("true"));

        IabHelper.setOwnedSkus();
        // With ownership cleared in billing, a new screen still shows the switch, so the stored
        // flag is what the screen goes by.
        Activity again = open(Settings.SETTINGS_ITEM_ADVERTISEMENT);
        assertTrue(screen(again).findPreference("pref_advertisement") instanceof SwitchPreference);
    }

    @Test
    public void unpaidDonationShowsPurchaseError() {
        Activity activity = open(Settings.SETTINGS_ITEM_DEVELOPER);
        // The donation button takes the same purchase path and fails with the same snackbar.
        activity.findViewById(R.id.about_developer_fragment_donate_beer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.market_snackbar_text_error_purchasing), snackbar(activity));
    }

    @Test
    public void developerLinksOpenInTheBrowser() {
        Activity activity = open(Settings.SETTINGS_ITEM_DEVELOPER);
        activity.findViewById(R.id.about_developer_fragment_social_media_image_website).performClick();
        // The website icon starts a view intent for the developer site, and the other donation
        // button opens a payment page in the browser.
        assertEquals("http://www.exampledev.example", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.about_developer_fragment_donate_other).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://www.paypal.com/"));
    }

    @Test
    public void billingPolicyFailingToLoadClosesAndTellsTheScreen() {
        Activity activity = open(Settings.SETTINGS_ITEM_ADVERTISEMENT);
        // The billing policy menu item shows a dialog that holds a WebView as the first child of
        // R.id.custom.
        shadowOf(activity).clickMenuItem(R.id.settings_menu_item_billing_policy);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        // Reporting a load error for the loaded URL through the WebView's client must dismiss the
        // dialog and show the unable-to-connect snackbar.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.main_utils_unable_to_connect), snackbar(activity));
    }
}
