package com.xgame.common.utils;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxHelper;

/** Stand-in for the maker's common library (not in this repository): the shortcut helper. */
public class XgameHelper {
    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /** The launcher's install-shortcut broadcast, or null once have_shortcut is stored. */
    public static Intent addShortCut(String name, String packageName) {
        if (Cocos2dxHelper.getBoolForKey("have_shortcut", false)) {
            return null;
        }
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setPackage(packageName);
        Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra("duplicate", false);
        return shortcut;
    }
}
