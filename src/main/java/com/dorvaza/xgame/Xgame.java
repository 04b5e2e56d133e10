/*
 * Hosts the native game activity and keeps one main instance per process using a flag on the
 * application object; a second instance finishes at once. The instance that wins sets up globals,
 * the shortcut, push and the platform, forwards each lifecycle step to XgamePlatform, and is the
 * only one that clears the flag and tears down in onDestroy. The Back key goes through exit(),
 * which shows either a local confirm dialog or the platform's own exit dialog, and both paths lead
 * to exitActivity(). onStop records whether the app left the foreground so that the next onResume
 * can show the platform's stop page. Activity results and focus changes are passed to one
 * registered listener each.
 */
package com.dorvaza.xgame;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.xgame.common.platform.XgamePlatform;
import com.xgame.common.utils.DownloadApk;
import com.xgame.common.utils.FileUtils;
import com.xgame.common.utils.NetUpdateManager;
import com.xgame.common.utils.XgameHelper;
import com.xgame.push.PushServiceManager;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Xgame extends Cocos2dxActivity {
    static {
        // Runs once when the class loads, before any onCreate, so the engine's native methods can
        // bind to this library.
        System.loadLibrary("game");
    }

    private XgameApplication app;
    /**
     * Starts true. It is cleared in onStop only when no foreground process of this package is
     * found, and set back in onResume right after showStopPage.
     */
    private boolean isAppForeground = true;
    /**
     * True only for the instance that set the application flag. onDestroy checks it so that a
     * rejected duplicate neither clears the flag nor tears down the platform.
     */
    private boolean isMainActivity = false;

    private OnDestroyListener onDestroyListener;
    private ActivityResultListener activityResultListener = null;
    private WindowFocusChangedListener windowFocusChangedListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 取得共享数据类
        app = (XgameApplication) getApplicationContext();

        // The flag lives on the application object until the running instance is destroyed. A
        // second instance that finds it set finishes at once and leaves the running instance's
        // globals and platform alone.
        if(app.getMainActivityRun())
        {
            finish();
            return;
        }
        else
        {
            app.setMainActivityRun(true);
            isMainActivity = true;
        }

        // Must run before Globals.load and before any dialog, because the dialog strings are read
        // through Globals.getContext().
        Globals.init(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 增加快捷方式
        Intent shortcut = XgameHelper.addShortCut(getString(R.string.app_name),
                getPackageName());
        if (shortcut != null) {
            sendBroadcast(shortcut);
        }
        // The key is set to true even when addShortCut returned null and no broadcast was sent.
        Cocos2dxHelper.setBoolForKey("have_shortcut", true);

        Globals.load();
        PushServiceManager.init(this);

        XgamePlatform.createPlatform();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so every key press is consumed here. Back goes to exit(),
        // the volume keys move the music stream and show the system volume UI, and any other key
        // is swallowed with no effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            AudioManager streamVolumeManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            streamVolumeManager.adjustStreamVolume(AudioManager.STREAM_MUSIC ,AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager streamVolumeManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            streamVolumeManager.adjustStreamVolume(AudioManager.STREAM_MUSIC ,AudioManager.ADJUST_LOWER,AudioManager.FLAG_SHOW_UI);

        }
        return true;
    }

    private void exit(){
        // When the platform does not supply its own exit dialog, the local confirm dialog is used
        // instead.
        if(!XgamePlatform.isShowPlatformExitDialog){
            showExitDialog();
        }
        else{
            XgamePlatform.showExitDialog();
            // The flag is read right after the platform dialog is requested. If it is already
            // true, teardown runs now; otherwise nothing more happens here.
            if(XgamePlatform.isPlatformExitFinish){
                exitActivity();
            }
        }
    }

    public void showExitDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(Globals.getContext().getString(R.string.exit_game));
        dialog.setMessage(Globals.getContext().getString(R.string.confirm_exit));
        dialog.setPositiveButton(Globals.getContext().getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local teardown runs first (platform destroy, update unregister, destroy
                        // listener), and then the platform is asked to exit the game.
                        exitActivity();
                        XgamePlatform.exitGame();
                    }
                });
        dialog.setNegativeButton(Globals.getContext().getString(R.string.cancle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs when the dialog is cancelled, either through the negative button, which
                // calls cancel, or through Back or an outside touch. Confirming does not reset
                // this flag.
                DownloadApk.ISSHOWINGDIALOG = false;
            }
        });
        dialog.show();
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this one instead of the
        // launch intent.
        setIntent(intent);

        XgamePlatform.newIntentPlatform(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isMainActivity) {
            // Clearing the flag lets a later launch become the main instance again.
            app.setMainActivityRun(false);
            exitActivity();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        XgamePlatform.startPlatform();
    }

    @Override
    protected void onResume() {
        super.onResume();

        XgamePlatform.resumePlatform();
        if (!isAppForeground) {
            XgamePlatform.showStopPage();
            isAppForeground = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        XgamePlatform.pausePlatform();
    }

    @Override
    protected void onStop() {
        super.onStop();

        XgamePlatform.stopPlatform();
        // isAppForeground is cleared only when the app has really gone to the background. A stop
        // while the app is still in the foreground leaves it true, so onResume does not show the
        // stop page.
        if (!isAppOnForeground()) {
            isAppForeground = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void exitActivity(){
        XgamePlatform.destroyPlatform();
        NetUpdateManager.unregister();
        if (onDestroyListener != null) {
            onDestroyListener.destroyGame();
        }
    }

    /**
     * Scans the running processes for one whose name equals the package name and whose importance
     * is IMPORTANCE_FOREGROUND. A null list, or no match, yields false.
     */
    private boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public void setDestroyGameListener(OnDestroyListener onDestroyListener) {
        // Holds a single listener and replaces any earlier one. Null is allowed because
        // exitActivity checks for it.
        this.onDestroyListener = onDestroyListener;
    }

    public interface OnDestroyListener {
        public void destroyGame();
    }

    public interface ActivityResultListener{
        public void activtiyResultCallBack(int requestCode,int resultCode,Intent intent);
    }

    public void setActivityResultListener(ActivityResultListener listener){
        activityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Logs every result, including when no listener is registered to receive it.
        FileUtils.prints("onActivityResult ===> requestCode : " + requestCode + ", resultCode : " + resultCode + " , activityResultListener is null? : " + (activityResultListener == null));
        if(activityResultListener!=null){
            activityResultListener.activtiyResultCallBack(requestCode,resultCode,data);
        }
    }

    public static interface WindowFocusChangedListener{
    	public void windowFocusChangedCallBack(boolean hasFocus);
    }
    public void setWindowFocusChangedListener(WindowFocusChangedListener listener){
    	this.windowFocusChangedListener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Logs every focus change, including when no listener is registered to receive it.
    	FileUtils.prints("onWindowFocusChanged ===> hasFocus : " + hasFocus + " windowFocusChangedListener is null? : " + (windowFocusChangedListener==null));
    	if(windowFocusChangedListener!=null){
    		windowFocusChangedListener.windowFocusChangedCallBack(hasFocus);
    	}
    }
}
