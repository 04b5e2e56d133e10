package com.xgame.common.utils;

/** Stand-in for the maker's common library (not in this repository): the update download's flag. */
public class DownloadApk {
    public static boolean ISSHOWINGDIALOG = false;
}
