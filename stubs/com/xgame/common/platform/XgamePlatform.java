package com.xgame.common.platform;

import android.content.Intent;
import android.util.Log;

/**
 * Plain stand-in for the maker's layer over the publisher's sign-in and payment channel (not in
 * this repository): each call is logged under one tag, so a run shows what reached the platform.
 */
public class XgamePlatform {
    public static final String TAG = "XgamePlatform";

    public static boolean isShowPlatformExitDialog = false;
    public static boolean isPlatformExitFinish = false;

    public static void createPlatform() {
        Log.i(TAG, "createPlatform");
    }

    public static void startPlatform() {
        Log.i(TAG, "startPlatform");
    }

    public static void resumePlatform() {
        Log.i(TAG, "resumePlatform");
    }

    public static void pausePlatform() {
        Log.i(TAG, "pausePlatform");
    }

    public static void stopPlatform() {
        Log.i(TAG, "stopPlatform");
    }

    public static void destroyPlatform() {
        Log.i(TAG, "destroyPlatform");
    }

    public static void newIntentPlatform(Intent intent) {
        Log.i(TAG, "newIntentPlatform " + intent);
    }

    public static void showStopPage() {
        Log.i(TAG, "showStopPage");
    }

    public static void showExitDialog() {
        Log.i(TAG, "showExitDialog");
    }

    public static void exitGame() {
        Log.i(TAG, "exitGame");
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
