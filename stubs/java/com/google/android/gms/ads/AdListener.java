/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads.AdListener), which is not available to
 * this build. Only the members the application calls are here.
 */
package com.google.android.gms.ads;

/**
 * Receives the events of an ad. Every callback does nothing unless overridden.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
