/*
 * Keeps a process-wide network flag current from connectivity broadcasts. Each CONNECTIVITY_ACTION
 * replaces NETWORK_STATE with the connected or the not-connected string, depending on the active
 * network.
 */
package com.teltetra.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态广播：无网络时NETWORK_STATE为"ACTION_NO_NETWORK"，ExchangeBase据此不发请求
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * It stays empty until the first connectivity broadcast arrives, and empty matches neither
     * state string.
     */
    public static String NETWORK_STATE = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            NETWORK_STATE = info != null && info.isConnected() ? "ACTION_NETWORK" : "ACTION_NO_NETWORK";
        }
    }
}
