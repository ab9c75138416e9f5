/*
 * Static helpers for saved items: wrapping one item in a list, looking up its definition on the
 * web according to the pref_more_info setting, and sending a set of items as plain text through
 * the system share chooser, optionally followed by a store link for the app.
 */
package com.solsavia.militaryacronymss.save;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.main.MainUtils;

import java.util.ArrayList;

public class SaveUtils {
    private final String tag = "SaveUtils";

    public SaveUtils() {
    }

    public static ArrayList<SaveItem> getArrayListForItem(final SaveItem saveItem) {
        ArrayList<SaveItem> items = new ArrayList<>();
        items.add(saveItem);

        return items;
    }

    public static void moreInfoForItem(Context context, final SaveItem saveItem, SharedPreferences prefs) {
        // The preference is stored as a string; a value other than 0 or 1 falls through the switch
        // and opens nothing, while a non-numeric value makes parseInt throw.
        int moreInfoPref = Integer.parseInt(prefs.getString("pref_more_info", "0"));

        switch (moreInfoPref){
            case 0:
                try {
                    Intent search = new Intent(Intent.ACTION_WEB_SEARCH)
                            .putExtra(SearchManager.QUERY, saveItem.def);
                    context.startActivity(search);
                }catch (Exception e){
                    MainUtils.openUrlInBrowser(context, prefs, "http://www.google.com/#q=" + Uri.encode(saveItem.def));
                }
                break;
            case 1:
                MainUtils.openUrlInBrowser(context, prefs, "http://www.google.com/#q=" + Uri.encode(saveItem.def));
                break;
        }
    }

    public static void shareItems(Context context, ArrayList<SaveItem> selectedItems, SharedPreferences prefs){
        //Convert all of the terms into a readable format
        String exportMessage = "";
        for (SaveItem saveItem : selectedItems) {
            // Each item adds its acronym, a newline, its definition and a blank line, so acronym
            // ABC with definition xyz adds "ABC:\nxyz\n\n"; an empty list leaves the message empty
            // before the footer.
            exportMessage = exportMessage + (saveItem.acronym + ":\n" + saveItem.def) + "\n\n";
        }
        //Check if getting support for the development from this share
        boolean support = prefs.getBoolean("pref_support_development", true);
        if(support) {
            // The footer is also appended when the setting has never been stored, since its
            // default is true.
            exportMessage = exportMessage + ("\n\n\n\n\n" + String.format(context.getString(R.string.settings_tag_support_development), context.getString(R.string.app_name)) + ":\n\n" + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
        //Create the intent to share the above string
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, exportMessage);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.main_utils_share_via)));
    }
}
