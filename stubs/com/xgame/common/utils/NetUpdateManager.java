package com.xgame.common.utils;

import android.util.Log;

/** Plain stand-in for the maker's update server client (not in this repository): logs the call. */
public class NetUpdateManager {
    public static void unregister() {
        Log.d("NetUpdateManager", "unregister");
    }
}
