/*
 * On process start, runs two install-logging steps and a remote config fetch, and holds the flag
 * the activity uses to keep a single main instance. logInstallSOAP logs device info only while a
 * preference key is absent. logInstallTracking sends an install log on a background thread once
 * per version code, and stores the code only after a true response. getMysohaConfig fetches JSON
 * on a background thread, stores three of its fields, and retries when no response arrives.
 */
package com.dorvaza.xgame;

import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.soha.tracking.SohaCorpCpi;

import org.json.JSONObject;

import vn.soha.game.sdk.SohaApplication;
import vn.soha.game.sdk.service.ServiceHelper;
import vn.soha.game.sdk.utils.LogStat;
import vn.soha.game.sdk.utils.Utils;

public class XgameApplication extends SohaApplication{
	// 主Activity是否运行
	private boolean isMainActivityRun = false;
	/**
	 * This counter is shared by every getMysohaConfig thread and is never reset, so the retry
	 * limit applies to the whole process lifetime.
	 */
	int retryGetConfig = 0;
	@Override
	public void onCreate() {
		super.onCreate();
		logInstallSOAP();
		logInstallTracking();
		getMysohaConfig();
	}

	public void setMainActivityRun(boolean isRun)
	{
		isMainActivityRun = isRun;
	}
	
	public boolean getMainActivityRun()
	{
		return isMainActivityRun;
	}

	@Override
	public void logInstallSOAP() {
		String flag_open_app = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("log_open_app", null);
		// Only a missing key triggers the device-info log; any stored value skips it.
		if(flag_open_app==null){
			Log.e("stk","SohaApplication; Log OPEN APP first time");
			LogStat.logDeviceInfo(getApplicationContext());
		} else {
			Log.e("stk","SohaApplication; Log OPEN APP already done");
		}
	}

	@Override
	public void logInstallTracking() {
		String versionCodeStr = "";
		try {
			// If the package lookup throws, the initial value is kept for the comparison and the
			// log below.
			versionCodeStr = ""+getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		final String finalVersionCode = versionCodeStr;
		Log.e("stk", "SohaApplication versionCode=" + versionCodeStr);
		// Sends when no version is stored or the stored one differs; for example, stored "12" with
		// current "13" sends. Because the code is saved only on a true response, a false result or
		// an exception means it is tried again on the next launch.
		if(Utils.getString(getApplicationContext(), "log_install_app") == null || !Utils.getString(getApplicationContext(), "log_install_app").equals(finalVersionCode)){
			new Thread(
					new Runnable() {
				@Override
				public void run() {
					boolean response;
					try {
						response = SohaCorpCpi.sendLogInstall(getApplicationContext(), finalVersionCode);
						Log.e("stk","SohaApplication; Log INSTALL APP; response=" + response);
						if (response) {
							Utils.saveString(getApplicationContext(), "log_install_app", finalVersionCode);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
					).start();
		}
	}

	@Override
	public void getMysohaConfig() {
		
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						String result = ServiceHelper.get("https://sdk.example/public/getMysohaScheme?device_type=android");
						if(result != null){
							JSONObject responseJSON;
							try {
								responseJSON = new JSONObject(result);
								// All three values are read before any is saved, so a missing key
								// throws here and none of them is stored.
								String package_mysoha = responseJSON.getJSONObject("result").getJSONObject("activity").getString("package_mysoha");
								String class_login_mysoha = responseJSON.getJSONObject("result").getJSONObject("activity").getString("class_login_mysoha");
								String link_download = responseJSON.getJSONObject("result").getString("link_download");
								Utils.saveString(getApplicationContext(), "vcc.com.sohagame.dev", package_mysoha);
								Utils.saveString(getApplicationContext(), "vcc.com.sohagame.LoginActivity", class_login_mysoha);
								Utils.saveString(getApplicationContext(), "http://sohacorp.vn/mysoha", link_download);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// retry a limited number of times when no response arrives
							if(retryGetConfig < 3){
								// Starting from 0, a retry happens at counts 0, 1 and 2, which
								// gives three retries and four requests at most. Each retry starts
								// a new thread. A response that fails to parse is not retried.
								retryGetConfig++;
								getMysohaConfig();
							}
						}
					}
				}
				).start();
	}
}
