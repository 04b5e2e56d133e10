package com.xgame.common.utils;

import android.util.Log;

/** Stand-in for the maker's common library (not in this repository): the log line helper. */
public class FileUtils {
    public static void prints(String msg) {
        Log.d("FileUtils", msg);
    }
}
