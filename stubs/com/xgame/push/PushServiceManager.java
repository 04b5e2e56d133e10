package com.xgame.push;

import android.content.Context;
import android.util.Log;

/** Plain stand-in for the maker's push service client (not in this repository): logs the call. */
public class PushServiceManager {
    public static void init(Context context) {
        Log.d("PushServiceManager", "init " + context.getPackageName());
    }
}
