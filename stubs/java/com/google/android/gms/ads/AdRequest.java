/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads.AdRequest), which is not available to
 * this build. Only the members the application calls are here.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad. It carries nothing.
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
