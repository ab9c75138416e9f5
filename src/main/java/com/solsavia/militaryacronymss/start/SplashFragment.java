package com.solsavia.militaryacronymss.start;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.solsavia.militaryacronymss.main.MainUtils;
import com.solsavia.militaryacronymss.skytrait.SkytraitAdvertisement;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**************************************************************************************************
 *
 * Splash screen fragment for the splash activity.
 *
 * Launches the splash screen for the application. This starts loading ads and a timer. If the
 * ad fails to load then this will fall back to simply finishing the splash activity.
 *
 *************************************************************************************************/
public class SplashFragment extends Fragment {

    private final String logTag = "SplashFragment";
    private InterstitialAd interstitialAd;
    private SplashLoadTask loadTask;
    /**
     * Set only when the listener shows the ad, so the timer does not show it a second time or
     * finish the activity under it.
     */
    private boolean adShown;
    /**
     * True only between onStart and onStop. Neither the ad nor the timer acts while the fragment
     * is not visible.
     */
    private boolean resumed;
    /**
     * Written on the main thread by the load task and read in onStart to finish a splash whose
     * timer ended while stopped.
     */
    private boolean timerDone;
    private SharedPreferences preferences;

    /**
     * The arguments bundle is empty. Nothing reads values from it.
     */
    public static SplashFragment newInstance() {

        /*
            Description: Creates a new splash fragment for the application
         */

        SplashFragment instance = new SplashFragment();
        Bundle args = new Bundle();
        instance.setArguments(args);

        return instance;
    }

    /**
     * Retaining the instance keeps the same timer, ad and flags through a configuration change,
     * instead of restarting the wait.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
            Description: Creates and attaches the loading task to this activity, and gets advertisements
                         to display for the user.
         */

        // Set to retain the instance between screen orientations
        setRetainInstance(true);

        // Setup the shared preferences for the application
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        // Ads default to enabled when the preference was never written.
        boolean enableAds = preferences.getBoolean("pref_advertisement", true);

        // Load the advertisement only if it is available and every 5 times that the application
        // is opened, and if the advertisements are enabled
        if (preferences.getInt("pref_app_opens", 0) % 5 == 0 && enableAds && MainUtils.isNetworkAvailable(this.getActivity())) {

            // Build the interstitial and check if ads are showing
            interstitialAd = SkytraitAdvertisement.buildInterstitial(this.getActivity(), new SplashAdListener(), "ca-app-pub-0000000000000000/0000000000");
            // When the ad is not requested interstitialAd stays null. The load task reads that to
            // pick the short wait. StartActivity increments pref_app_opens before this runs, and
            // the splash is never shown on open 1, so the ad is requested on opens 5, 10, 15 and
            // so on.
            adShown = false;
        }

        // Creating and executing the loading task
        loadTask = new SplashLoadTask();
        // The timer always runs, with or without an ad, so the splash always ends.
        loadTask.execute();
    }

    @Override
    public void onStart() {
        super.onStart();

        /*
            Description: If the timer has finished, displays the ad when it has fully loaded and
                         finishes the activity.
         */

        // Mark the fragment as visible to the user
        resumed = true;

        // Covers a timer that finished while the fragment was stopped. onPostExecute skipped
        // finishing then because resumed was false.
        if (timerDone) {

            // If the interstitial has been created and it is loaded then its time
            // for it to be displayed
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }

            // Destroy the activity if the timer has finished loading the application
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onStop() {
        // Cleared before the superclass call so callbacks arriving during the stop do not show the
        // ad.
        resumed = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Cancel the loading task if the activity is destroyed
        if (loadTask != null) {
            // cancel(true) interrupts the sleep, and a cancelled AsyncTask never reaches
            // onPostExecute, so nothing finishes an activity after destruction.
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * AdMob delivers these callbacks on the main thread, the same thread that writes the flags and
     * the task state.
     */
    public class SplashAdListener extends AdListener {

        /*
            Description: The Splash Ad Listener operates in between the timer that runs in this
                         class and the base ad listener for Google Admob. This is required in order
                         to display the ad immediately when the ad is cached.
         */

        @Override
        public void onAdLoaded() {

            // Only show the ad if the fragment is started
            if (resumed) {
                adShown = true;
                // If the fragment is not visible, the loaded ad waits for onStart or onPostExecute
                // to show it.
                interstitialAd.show();

                // Kill the timer task once the ad is displayed.
                if (loadTask != null && loadTask.isRunning()) {
                    // Cancelling skips onPostExecute. Finishing the activity is then left to
                    // onAdClosed.
                    loadTask.cancel(true);
                }
            }
        }

        @Override
        public void onAdClosed() {

            // Destroy activity after ad is closed
            if (getActivity() != null) {
                getActivity().finish();
            }
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {

            // Destroy the current activity
            if (getActivity() != null) {
                // Finishes at once on failure rather than waiting out the timer.
                getActivity().finish();
            }
        }
    }

    private class SplashLoadTask extends AsyncTask<Void, Void, Void> {

        private long startTime;

        public SplashLoadTask() {
        }

        public boolean isRunning() {
            // True only during the background phase. Once onPostExecute has run the status is
            // FINISHED, so there is nothing left to cancel.
            return getStatus().equals(Status.RUNNING);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            /*
                Description: Holds the user back from proceeding to the application until the
                             application has loaded properly.
             */

            // Divide the amount of time the activity is held back depending on whether or not an
            // ad is shown.
            long timeSplice = 5000;
            // 5000 ms gives an ad time to load. 400 ms is used when no ad was requested.
            if (interstitialAd == null) {
                timeSplice = 400;
            }

            // Keep the user back so that the content loads
            try {
                // An interrupt from cancel(true) ends the wait early. The exception is swallowed
                // because the task has no work after the sleep.
                Thread.sleep(timeSplice);
            }

            // Catch exception occurring from the sleep being interrupted
            catch (InterruptedException e) { }

            return null;
        }

        @Override
        protected void onPreExecute() {

            /*
                Description: Keeps track of the time that the pre-execute method is called and sets
                             the boolean flag to false.
             */

            // Keep track of when the timer started
            startTime = System.currentTimeMillis();
            // Runs on the main thread before the background sleep starts.
            timerDone = false;
        }

        @Override
        protected void onPostExecute(Void args) {

            /*
                Description: Marks the timer as done and, if the fragment is visible, shows the ad
                             or finishes the activity.
             */

            // Mark the finish time for the splash screen
            startTime = System.currentTimeMillis() - startTime;
            // Set before the visibility check so onStart can still finish the splash if the user
            // had left.
            timerDone = true;

            // If the user is still on the fragment then display the ad or finish the activity
            if (resumed && !adShown) {

                // If the interstitial has been created and it is loaded then its time
                // for it to be displayed
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

                // Finish the splash activity
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
    }
}
