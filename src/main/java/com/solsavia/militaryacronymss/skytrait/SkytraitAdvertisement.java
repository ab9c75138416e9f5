package com.solsavia.militaryacronymss.skytrait;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**************************************************************************************************
 *
 * Advertisements for the application.
 *
 * Builds an interstitial ad, attaches its listener and requests it.
 *
 *************************************************************************************************/
public class SkytraitAdvertisement {

    public static final String TAG = "SkytraitAdvertisement";

    /**
     * The ad is requested at once; the listener hears when it has loaded.
     */
    public static InterstitialAd buildInterstitial(Activity activity, AdListener listener, String adUnitId) {
        InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(new AdRequest.Builder().build());

        return interstitialAd;
    }
}
