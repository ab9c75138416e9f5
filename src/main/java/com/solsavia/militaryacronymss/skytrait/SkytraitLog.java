package com.solsavia.militaryacronymss.skytrait;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.solsavia.militaryacronymss.main.App;

/**************************************************************************************************
 *
 * Logging for the application.
 *
 * Writes exceptions, analytic events and user properties to logcat. Events and user properties are
 * written only while analytic logging is on; exceptions carry their stack trace only in developer
 * mode.
 *
 *************************************************************************************************/
public class SkytraitLog {

    public static final String TAG = "SkytraitLog";

    public static void logException(Context context, String tag, Exception e) {
        if (App.DEVELOPER_MODE) {
            Log.e(tag, e.toString(), e);
        } else {
            Log.e(tag, e.toString());
        }
    }

    public static void logEvent(Context context, String name, Bundle params, String tag) {
        if (App.ANALYTIC_LOGGING) {
            Log.i(tag, "Event " + name + ": " + params);
        }
    }

    public static void setUserPropery(Context context, String name, String value) {
        if (App.ANALYTIC_LOGGING) {
            Log.i(TAG, "User property " + name + ": " + value);
        }
    }
}
