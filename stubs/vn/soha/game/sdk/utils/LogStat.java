package vn.soha.game.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Plain stand-in for the publisher SDK's statistics (not served by any registry): logs the device
 * info and marks the open-app log as done in the default preferences.
 */
public class LogStat {
    public static void logDeviceInfo(Context context) {
        Log.i("LogStat", "device model=" + Build.MODEL + " android=" + Build.VERSION.RELEASE
                + " package=" + context.getPackageName());
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("log_open_app", "1").apply();
    }
}
