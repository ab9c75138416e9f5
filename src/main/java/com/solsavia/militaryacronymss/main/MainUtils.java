package com.solsavia.militaryacronymss.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.solsavia.militaryacronymss.R;

/**************************************************************************************************
 *
 * Utilities shared by the screens of the application.
 *
 * Network state, version information, opening links and email, and the prompt dialog.
 *
 *************************************************************************************************/
public class MainUtils {

    public static final String TAG = "MainUtils";

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Version code from the manifest, -1 when the package cannot be read.
     */
    public static int getCurrentVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : -1;
    }

    /**
     * Version name from the manifest, an empty string when the package cannot be read.
     */
    public static String getCurrentVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * pref_browser "0" opens the url in a custom tab, "1" in the external browser.
     */
    public static void openUrlInBrowser(Context context, SharedPreferences prefs, String url) {
        int browser = Integer.parseInt(prefs.getString("pref_browser", "0"));

        switch (browser) {
            case 0:
                new CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url));
                break;
            case 1:
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
        }
    }

    /**
     * Opens an email client with the address, subject and body filled in. When no application
     * takes the mail a snackbar on the given view tells the user.
     */
    public static void openEmailClient(Context context, String address, String body, String subject, View view, SharedPreferences prefs) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Snackbar.make(view, R.string.main_snackbar_text_no_email_client, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Device, Android version and application version, placed in the body of support emails.
     */
    public static String getDeviceInfoForSupportEmail(Context context) {
        return "\n\n\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Android: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n"
                + "App: " + getCurrentVersionName(context) + " (" + getCurrentVersionCode(context) + ")";
    }

    /**
     * Builder with the message and title set. Callers add the buttons and show it.
     */
    public static AlertDialog.Builder promptDialog(Context context, String message, String title) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setTitle(title);
    }
}
