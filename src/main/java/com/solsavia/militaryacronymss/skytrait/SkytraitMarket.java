package com.solsavia.militaryacronymss.skytrait;

/**************************************************************************************************
 *
 * Market information for the application.
 *
 * The public key of the application's billing account is not part of these sources, so the key
 * handed to the billing helper is empty.
 *
 *************************************************************************************************/
public class SkytraitMarket {

    public static final String TAG = "SkytraitMarket";
    private static final String API_KEY = "";

    public static String getApiKey() {
        return API_KEY;
    }
}
