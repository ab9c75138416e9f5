package com.solsavia.militaryacronymss.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.database.MilitaryAcronymDatabase;
import com.solsavia.militaryacronymss.main.MainUtils;

import java.util.ArrayList;

public class SearchUtils {
    private final String tag = "SearchUtils";

    public SearchUtils() {
    }

    public static ArrayList<SearchItem> getArrayListForItem(final SearchItem searchItem) {
        ArrayList<SearchItem> items = new ArrayList<>();
        items.add(searchItem);

        return items;
    }

    public static void searchExternalForItem(Context context, final SearchItem searchItem, SharedPreferences prefs) {
        // Same rules as SaveUtils.moreInfoForItem: 0 tries web search and falls back to the
        // browser, 1 always uses the browser, and other numbers do nothing.
        int moreInfoPref = Integer.parseInt(prefs.getString("pref_more_info", "0"));

        switch (moreInfoPref){
            case 0:
                try {
                    Intent search = new Intent(Intent.ACTION_WEB_SEARCH)
                            .putExtra(SearchManager.QUERY, searchItem.def);
                    context.startActivity(search);
                }catch (Exception e){
                    MainUtils.openUrlInBrowser(context, prefs, "http://www.google.com/#q=" + Uri.encode(searchItem.def));
                }
                break;
            case 1:
                MainUtils.openUrlInBrowser(context, prefs, "http://www.google.com/#q=" + Uri.encode(searchItem.def));
                break;
        }
    }

    //Go through the list of terms and remove duplicates, keeping the first instance
    public static void checkForDuplicateItems(ArrayList<SearchItem> loadedItems){
        // Matches on def only and ignores case, so items with different acronyms still collapse
        // into the first one. For example, defs [A, b, a, B, c] become [A, b, c]. The cost is
        // quadratic in list size.
        String term;
        //Initial check of headword
        for (int current = 0; current < loadedItems.size()-1; current++) {
            term = loadedItems.get(current).def;
            //get anything after the current point
            for (int t = current+1; t < loadedItems.size(); ) {
                if (term.equalsIgnoreCase(loadedItems.get(t).def)) {
                    //Remove the copy item
                    loadedItems.remove(t);
                } else { //increment only if we don't remove
                    // Removing shifts the next element into index t, so t advances only when
                    // nothing was removed.
                    ++t;
                }
            }
        }
    }

    public static void shareItems(Context context, ArrayList<SearchItem> selectedItems, SharedPreferences prefs){
        //Convert all of the terms into a readable format
        String exportMessage = "";
        for (SearchItem searchItem : selectedItems) {
            // Shared text puts the acronym first, then the definition.
            exportMessage = exportMessage + (searchItem.acronym + ":\n" + searchItem.def) + "\n\n";
        }
        //Check if getting support for the development from this share
        boolean support = prefs.getBoolean("pref_support_development", true);
        if(support) {
            exportMessage = exportMessage + ("\n\n\n\n\n" + String.format(context.getString(R.string.settings_tag_support_development), context.getString(R.string.app_name)) + ":\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
        //Create the intent to share the above string
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, exportMessage);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.main_utils_share_via)));
    }

    /**
     * If a searchItem is already in the database set it's isSaved flag appropriately.
     */
    public static void checkForSaved(MilitaryAcronymDatabase militaryAcronymDatabase, ArrayList<SearchItem> loadedItems) {
        for (int i = 0; i < loadedItems.size(); i++) {
            // One database lookup per item, keyed on def only. Any earlier isSaved value is
            // overwritten.
            loadedItems.get(i).isSaved = militaryAcronymDatabase.containsSave(loadedItems.get(i).def);
        }
    }
}
