// Stand-in for IabBroadcastReceiver of the Play in-app billing helper, which is not available here.
package com.solsavia.militaryacronymss.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the "com.android.vending.billing.PURCHASES_UPDATED" broadcast (the action its callers
 * register it for) on to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {
    private final IabBroadcastListener listener;

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.receivedBroadcast();
    }
}
