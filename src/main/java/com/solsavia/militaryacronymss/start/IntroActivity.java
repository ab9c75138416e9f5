/*
 * Shows a three-slide first-run introduction built on the AppIntro library and closes itself when
 * the user skips or completes it. onCreate sets the bar and separator colors and adds the slides
 * in display order. The skip and done callbacks both call finish, so control returns to the
 * activity beneath. On the first open, that is the main activity that StartActivity starts just
 * before this one.
 */
package com.solsavia.militaryacronymss.start;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.solsavia.militaryacronymss.R;
import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

/**************************************************************************************************
 *
 * Intro activity for the application.
 *
 * Displays intro information for the application. This is shown the first time that the
 * application is opened.
 *
 *************************************************************************************************/
public class IntroActivity extends AppIntro {

    /**
     * The three slides share one image and one pair of title and description text colors. They
     * differ only in their title and description strings and their background color, so a new
     * slide follows the same pattern with its own resource names.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Customize the activity
        setBarColor(ContextCompat.getColor(this, R.color.intro_activity_app_bar));
        // Colors are resolved from resources through ContextCompat rather than hard-coded, so
        // changing the theme only requires editing the color resources.
        setSeparatorColor(ContextCompat.getColor(this, R.color.intro_activity_separator));

        // Create the first slide
        this.addSlide(AppIntroFragment.newInstance(
                getString(R.string.intro_slide_title_1),                                        // Title
                getString(R.string.intro_slide_description_1),                                  // Description
                R.drawable.ic_done_white,                                                       // Image Drawable
                ContextCompat.getColor(this, R.color.intro_slide_background_1),                 // Background color
                ContextCompat.getColor(this, R.color.intro_slide_title_text),                   // Title text color
                ContextCompat.getColor(this, R.color.intro_slide_description_text)));

        // Create the second slide
        this.addSlide(AppIntroFragment.newInstance(
                getString(R.string.intro_slide_title_2),                                        // Title
                getString(R.string.intro_slide_description_2),                                  // Description
                R.drawable.ic_done_white,                                                       // Image Drawable
                ContextCompat.getColor(this, R.color.intro_slide_background_2),                 // Background color
                ContextCompat.getColor(this, R.color.intro_slide_title_text),                   // Title text color
                ContextCompat.getColor(this, R.color.intro_slide_description_text)));

        // Create the third slide
        this.addSlide(AppIntroFragment.newInstance(
                getString(R.string.intro_slide_title_3),                                        // Title
                getString(R.string.intro_slide_description_3),                                  // Description
                R.drawable.ic_done_white,                                                       // Image Drawable
                ContextCompat.getColor(this, R.color.intro_slide_background_3),                 // Background color
                ContextCompat.getColor(this, R.color.intro_slide_title_text),                   // Title text color
                ContextCompat.getColor(this, R.color.intro_slide_description_text)));
    }

    /**
     * Skipping ends the intro early by finishing this activity after the library's own handling,
     * which uncovers the main activity started beneath it.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        this.finish();
    }

    /**
     * Finishing the last slide ends the intro exactly like skipping does, so both exits lead to
     * the same screen.
     */
    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        this.finish();
    }

    /**
     * Slide changes are only forwarded to the library, and no per-slide behavior is added here.
     */
    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);

    }
}
