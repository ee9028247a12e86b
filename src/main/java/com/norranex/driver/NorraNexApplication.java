/*
 * Process-wide holder created once at start-up. onCreate stores the instance for getInstance,
 * reads the installed version code and starts the map manager with the key from IndexUI. Screens
 * call addActivity in their onCreate, so exit can later finish them all together.
 */
package com.norranex.driver;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.baidu.mapapi.BMapManager;

import java.util.LinkedList;
import java.util.List;

/**
 * The application named in the manifest. It keeps the screens that register themselves so that
 * exit() can close them all, the installed version code that SplashUI compares with the server's,
 * and the map manager that IndexUI uses and destroys.
 */
public class NorraNexApplication extends Application {

	private static NorraNexApplication instance;

	/**
	 * The installed versionCode, read in onCreate. 0 if it cannot be read.
	 */
	public static int localVersion = 0;

	public BMapManager mBMapManager = null;

	private List<Activity> activityList = new LinkedList<Activity>();

	public static NorraNexApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first; screens call getInstance from their own onCreate, which runs after this.
		instance = this;

		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the lookup throws, localVersion keeps its starting value of 0.
			localVersion = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		mBMapManager = new BMapManager(this);
		mBMapManager.init(IndexUI.BAIDU_MAP_KEY);
	}

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every added screen. The process is left running (the host may be shared, as in a
	 * test run).
	 */
	public void exit() {
		// Works on a copy and clears the list first, so a finishing screen cannot change the list
		// being walked. Screens already finishing are skipped.
		List<Activity> list = new LinkedList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : list) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
