package com.dorvaza.xgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XgameTest {
    private static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /** Builds the manifest's launcher activity, as Android starts the game. */
    static ActivityController<Xgame> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Xgame.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Xgame.class, intent).setup();
    }

    static List<String> platformCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XgamePlatform")) {
            calls.add(item.msg);
        }
        return calls;
    }

    static int shortcutBroadcasts() {
        int count = 0;
        Application app = RuntimeEnvironment.getApplication();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (SHORTCUT.equals(sent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void launchSendsShortcutOnceAndSecondInstanceFinishes() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof XgameApplication);
        Xgame first = launch().get();

        assertFalse(first.isFinishing());
        assertEquals(1, shortcutBroadcasts());
        assertTrue(Cocos2dxHelper.getBoolForKey("have_shortcut", false));
        int flags = first.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(platformCalls().contains("createPlatform"));

        Xgame second = launch().get();
        assertTrue(second.isFinishing());
        assertEquals(1, shortcutBroadcasts());
    }
}
