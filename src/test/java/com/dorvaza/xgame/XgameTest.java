/*
 * Drives the Xgame launcher activity through Robolectric and checks what reaches the platform
 * layer, the shortcut broadcast, the dialogs and the registered listeners. The XgamePlatform
 * helper logs each call under one tag, so platformCalls reads those lines back in order.
 * ShadowLog.clear between steps limits each assertion to the calls made by that step. Tests that
 * set static flags on XgamePlatform reset them in finally, because static state outlives a single
 * test.
 */
package com.dorvaza.xgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.xgame.common.platform.XgamePlatform;
import com.xgame.common.utils.DownloadApk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class XgameTest {
    private static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /** Builds the manifest's launcher activity, as Android starts the game. */
    static ActivityController<Xgame> launch() {
        // The manifest's launch intent must name Xgame, so a change to the launcher activity fails
        // here before any other check.
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Xgame.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and makes the activity visible, which
        // accounts for the three platform calls checked in the lifecycle test.
        return Robolectric.buildActivity(Xgame.class, intent).setup();
    }

    static List<String> platformCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XgamePlatform")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /**
     * Counts only the launcher's install-shortcut broadcasts that the shadow application recorded,
     * and ignores any other broadcasts.
     */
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
        // The shortcut flag is kept in the engine's preferences. A second launch sees it and sends
        // no second broadcast.
        assertTrue(Cocos2dxHelper.getBoolForKey("have_shortcut", false));
        int flags = first.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(platformCalls().contains("createPlatform"));

        ShadowLog.clear();
        ActivityController<Xgame> second = launch();
        // The second instance finishes at once, but Globals still holds the first activity, so the
        // global context does not switch to the finishing one.
        assertTrue(second.get().isFinishing());
        assertEquals(1, shortcutBroadcasts());
        assertEquals(first, Globals.getContext());
        second.destroy();
        // Destroying the finishing duplicate must not tear down the platform or unregister
        // updates, since the first instance is still running.
        assertTrue(Collections.disjoint(platformCalls(), List.of("createPlatform", "destroyPlatform")));
        assertTrue(ShadowLog.getLogsForTag("NetUpdateManager").isEmpty());
    }

    static boolean press(Xgame game, int keyCode) {
        // Calls onKeyDown directly with a down event, so the return value shows whether the
        // activity consumed the key.
        return game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    static AlertDialog pressBackForDialog(Xgame game) {
        press(game, KeyEvent.KEYCODE_BACK);
        // Returns null when no dialog was shown. The platform exit test relies on that.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work posted by the click, such as the dismissal, before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backOpensGameExitDialogThatCancelsOrExits() {
        Xgame game = launch().get();
        List<String> destroyed = new ArrayList<>();
        game.setDestroyGameListener(() -> destroyed.add("destroyGame"));

        // Set beforehand so the test can check that both Cancel and the dialog's own back press
        // clear the update dialog flag.
        DownloadApk.ISSHOWINGDIALOG = true;
        AlertDialog dialog = pressBackForDialog(game);
        ShadowAlertDialog shown = shadowOf(dialog);
        assertEquals("Exit game", shown.getTitle());
        assertEquals("Do you want to exit the game?", shown.getMessage());
        assertEquals("Confirm", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(DownloadApk.ISSHOWINGDIALOG);

        DownloadApk.ISSHOWINGDIALOG = true;
        dialog = pressBackForDialog(game);
        // Backing out of the dialog dismisses it and clears the flag in the same way as Cancel,
        // without destroying the game.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(DownloadApk.ISSHOWINGDIALOG);
        assertTrue(destroyed.isEmpty());

        ShadowLog.clear();
        click(pressBackForDialog(game), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("destroyGame"), destroyed);
        // Confirm tells the destroy listener, then destroys the platform and exits through it, in
        // that order.
        assertEquals(List.of("destroyPlatform", "exitGame"), platformCalls());
    }

    @Test
    public void backShowsPlatformExitDialogAndExitsOnlyWhenPlatformFinished() {
        Xgame game = launch().get();
        List<String> destroyed = new ArrayList<>();
        game.setDestroyGameListener(() -> destroyed.add("destroyGame"));
        XgamePlatform.isShowPlatformExitDialog = true;
        try {
            ShadowLog.clear();
            // When the platform shows its own exit dialog, back opens no game dialog and only asks
            // the platform to show its dialog.
            assertNull(pressBackForDialog(game));
            assertEquals(List.of("showExitDialog"), platformCalls());
            assertTrue(destroyed.isEmpty());

            // Once the platform reports that its exit has finished, the next back press destroys
            // the game directly.
            XgamePlatform.isPlatformExitFinish = true;
            press(game, KeyEvent.KEYCODE_BACK);
            assertEquals(List.of("destroyGame"), destroyed);
        } finally {
            XgamePlatform.isShowPlatformExitDialog = false;
            XgamePlatform.isPlatformExitFinish = false;
        }
    }

    @Test
    public void volumeKeysStepMusicStreamAndEveryKeyIsConsumed() {
        Xgame game = launch().get();
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5, one up gives 6 and two downs give 4, so each press moves the music stream
        // by one step.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        assertTrue(press(game, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(press(game, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(press(game, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // An ordinary key also returns true, so every key counts as consumed.
        assertTrue(press(game, KeyEvent.KEYCODE_A));
    }

    @Test
    public void lifecycleReachesPlatformAndStopPageFollowsBackgroundStopOnce() {
        ActivityController<Xgame> controller = launch();
        Xgame game = controller.get();
        List<String> destroyed = new ArrayList<>();
        game.setDestroyGameListener(() -> destroyed.add("destroyGame"));
        assertEquals(List.of("createPlatform", "startPlatform", "resumePlatform"), platformCalls());

        ShadowLog.clear();
        // restart adds no platform call of its own; the cycle gives pause, stop, start, resume.
        controller.pause().stop().restart().resume();
        assertEquals(List.of("pausePlatform", "stopPlatform", "startPlatform", "resumePlatform"),
                platformCalls());

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                game.getPackageName(), 1, new String[] {game.getPackageName()});
        // A cached process makes the game look like it is in the background. The stop page should
        // then show after the stop.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(process));
        ShadowLog.clear();
        // Two pause/resume pairs, but only the first follows a stop, so showStopPage appears once.
        controller.pause().stop().restart().resume().pause().resume();
        assertEquals(1, Collections.frequency(platformCalls(), "showStopPage"));

        Intent intent = new Intent("xgame.NEW");
        ShadowLog.clear();
        controller.newIntent(intent);
        // The new intent replaces the activity's intent and is passed on to the platform, whose
        // log line holds the intent's string form.
        assertEquals(intent, game.getIntent());
        assertTrue(platformCalls().contains("newIntentPlatform " + intent));

        ShadowLog.clear();
        controller.pause().stop().destroy();
        assertEquals(List.of("pausePlatform", "stopPlatform", "destroyPlatform"), platformCalls());
        // Destroying the running instance tears down the platform and calls the destroy listener
        // exactly once.
        assertEquals(List.of("destroyGame"), destroyed);
        // After the real instance is gone, a new launch is no longer treated as a duplicate and
        // keeps running.
        assertFalse(launch().get().isFinishing());
    }

    @Test
    public void activityResultAndFocusReachTheRegisteredListeners() {
        Xgame game = launch().get();
        Intent request = new Intent("xgame.REQUEST");
        game.startActivityForResult(request, 7);
        // No listeners are set yet, so this result and the focus change below must be delivered
        // without effect; seen stays empty for them.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent("xgame.DATA"));
        game.onWindowFocusChanged(true);

        List<Object> seen = new ArrayList<>();
        game.setActivityResultListener((requestCode, resultCode, data) ->
                seen.addAll(List.of(requestCode, resultCode, data.getAction())));
        game.setWindowFocusChangedListener(hasFocus -> seen.add(hasFocus));
        game.startActivityForResult(request, 7);
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent("xgame.DATA"));
        game.onWindowFocusChanged(false);
        // Only the second result and focus change arrive: request code 7, RESULT_OK, the data's
        // action, then false.
        assertEquals(List.of(7, Activity.RESULT_OK, "xgame.DATA", false), seen);
    }
}
