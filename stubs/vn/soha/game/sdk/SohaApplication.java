package vn.soha.game.sdk;

import android.app.Application;

/**
 * Stand-in for the publisher SDK's application class (not served by any registry). The
 * application calls these itself from onCreate.
 */
public abstract class SohaApplication extends Application {
    public abstract void logInstallSOAP();

    public abstract void logInstallTracking();

    public abstract void getMysohaConfig();
}
