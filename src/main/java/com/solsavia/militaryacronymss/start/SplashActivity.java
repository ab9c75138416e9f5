package com.solsavia.militaryacronymss.start;

import android.app.FragmentTransaction;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

/**************************************************************************************************
 *
 * Splash screen for the application.
 *
 * Splash screen for the application. This simply opens a fragment that launches the advertisement
 * for the application. This activity creates a member of the SplashFragment class, or reuses an
 * existing one, to display the advertisement as a fullscreen modal form.
 *
 *************************************************************************************************/
public class SplashActivity extends FragmentActivity {

    public static final String TAG = "SplashActivity";
    private final String fragmentTag = "interstitial";
    private SplashFragment splashFragment;

    /**
     * The fragment is found by tag first because it retains its instance across recreation. Adding
     * a second one would start a second timer and ad request.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the fragment manager and create a transaction
        FragmentTransaction trans = this.getFragmentManager().beginTransaction();

        // Retrieve the background fragment if it exists
        splashFragment = (SplashFragment) this.getFragmentManager().findFragmentByTag(fragmentTag);

        // If the fragment object was not found then it needs to be created now
        if (splashFragment == null) {
            splashFragment = SplashFragment.newInstance();
            // Added with a tag and no container, so the fragment has no view. It only drives the
            // timer and the advertisement.
            trans.add(splashFragment, fragmentTag);
        }

        trans.commit();
    }

    /**
     * The window format is set once the window is attached and applies to the whole splash window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Change the pixel format of this window
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }
}
