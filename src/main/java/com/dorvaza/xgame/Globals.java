package com.dorvaza.xgame;

import android.content.Context;

/**
 * Holds the game activity as the global context. init() must come before load(), the startup call
 * into the native library "game" that Xgame loads.
 */
public class Globals {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static native void load();
}
