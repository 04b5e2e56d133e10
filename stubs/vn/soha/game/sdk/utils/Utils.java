package vn.soha.game.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the publisher SDK's utilities (not served by any registry): its preferences. */
public class Utils {
    private static final String PREFS_NAME = "soha_sdk";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
