/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Both
 * checks return false when there is no active network or no connectivity service.
 */
package com.ixneren.wreaderkit.wrkutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class Network {

    /**
     * 当前网络已连上
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前网络可用（可以去连）
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
