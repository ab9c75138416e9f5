package com.solsavia.militaryacronymss.about.changelog;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.about.AboutFragment;
import com.solsavia.militaryacronymss.about.AboutItem;
import com.solsavia.militaryacronymss.main.MainUtils;

/**
 * Changelog page built from R.raw.about_changelog. Versions with a link show the link icon and
 * open it in the browser when tapped.
 */
public class ChangelogFragment extends AboutFragment
{
    public static final String TAG = "ChangelogFragment";

    public static ChangelogFragment newInstance(){
        return new ChangelogFragment();
    }

    @Override
    public int getAboutFragmentResource()
    {
        return R.raw.about_changelog;
    }

    @Override
    public int getImageResourceForAboutItem(AboutItem item)
    {
        return (hasLink(item) ? R.drawable.about_license_link : -1);
    }

    @Override
    public void onAboutItemClicked(AboutItem item, int index)
    {
        if(hasLink(item))
        {
            MainUtils.openUrlInBrowser(getActivity(), getPrefs(), item.intent);
        }
    }

    /**
     * AboutParser leaves intent null when the element has no link attribute.
     */
    private boolean hasLink(AboutItem item)
    {
        return item.intent != null && !item.intent.isEmpty();
    }
}
