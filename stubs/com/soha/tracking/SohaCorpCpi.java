package com.soha.tracking;

import android.content.Context;
import android.net.Uri;

import vn.soha.game.sdk.service.ServiceHelper;

/** Stand-in for the publisher's install tracking (not served by any registry). */
public class SohaCorpCpi {
    /** Sends the install log to the SDK's host; true when an answer came. */
    public static boolean sendLogInstall(Context context, String versionCode) {
        String url = "https://sdk.example/public/logInstall?version_code=" + Uri.encode(versionCode)
                + "&package=" + Uri.encode(context.getPackageName());
        return ServiceHelper.get(url) != null;
    }
}
