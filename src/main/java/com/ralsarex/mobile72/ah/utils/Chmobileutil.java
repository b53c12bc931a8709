/*
 * Answers whether the device has an active network that is connected or connecting, and treats a
 * missing connectivity service as no network.
 */
package com.ralsarex.mobile72.ah.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Chmobileutil {

    /**
     * Whether a network is connected (or connecting) at the moment.
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Null when no network is active.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
