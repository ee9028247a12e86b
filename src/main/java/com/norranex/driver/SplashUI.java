/*
 * Shows the splash layout, then either stops the app when no network is connected or fetches the
 * latest version number on a worker thread. The worker posts message 1 to verHandler whether or
 * not the fetch succeeds, and verHandler calls checkVersion on the main thread. checkVersion
 * offers an update when the server's version is higher than NorraNexApplication.localVersion.
 * Otherwise it routes to IndexUI when the saved "u" value has at least 11 characters, or to
 * LoginUI if it does not. Declining the update takes the same route.
 */
package com.norranex.driver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.norranex.net.VersionService;
import com.norranex.po.AppVersion;
import com.norranex.tools.Tools;

/**
 * 登录欢迎LOGO
 * 
 */
public class SplashUI extends BaseSplashUI {

	private final int SPLASH_DISPLAY_LENGHT = 2000;

	private NorraNexApplication myApplication;
	/**
	 * Written by the worker thread before it posts message 1, and read by checkVersion after that
	 * message arrives.
	 */
	private int serverVersion;

	Handler verHandler = new Handler() {
		public void handleMessage(Message msg) {
			// An exception thrown by checkVersion is only logged, so the splash stays on screen
			// with no dialog and no navigation.
			try {
				if (msg.what == 1) {
					checkVersion();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {

		if (exit) {
			exit = false;
			finish();
		}

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);

		final boolean isConnect = Tools.isNetworkConnected(this);

		Log.e("SplashUI.isConnect", String.valueOf(isConnect));

		// Both dialog buttons call exit on the application, so the app does not continue past this
		// screen offline.
		if (!isConnect) {
			Log.e("SplashUI", "您当前没有连接网络，请先连接数据网络或者wifi");
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("信息提醒")
					.setMessage("您当前没有连接网络，请先连接数据网络或者wifi")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							NorraNexApplication.getInstance().exit();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							NorraNexApplication.getInstance().exit();
						}
					});
			alert.create().show();
		} else {
			// If the version fetch fails, the message is posted all the same: serverVersion stays 0,
			// so no update is offered and the splash goes on.
			new Thread() {
				public void run() {
					try {
						AppVersion po = VersionService.getLatestVersion();
						serverVersion = po.getVersion();
						Message msg = new Message();
						msg.what = 1;
						verHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						verHandler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
		// 添加Activity到堆栈
		NorraNexApplication.getInstance().addActivity(this);
	}

	/**
	 * Must run on the main thread because it shows a dialog or starts an activity; verHandler
	 * calls it there.
	 */
	public void checkVersion() {
		myApplication = (NorraNexApplication) getApplication();
		final SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// The saved "u" value decides the route. An 11-character value goes to IndexUI, while an
		// empty or shorter one goes to LoginUI.
		final String u = sp.getString("u", "");

		Log.e("", "myApplication.localVersion=" + NorraNexApplication.localVersion + "  this.serverVersion=" + serverVersion);

		// The test is strictly greater. With localVersion 5, a serverVersion of 6 shows the
		// dialog, but 5 goes straight on.
		if (NorraNexApplication.localVersion < serverVersion) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// showUpdateProgress is inherited from BaseSplashUI; this branch
							// neither navigates nor finishes the splash.
							showUpdateProgress();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Cancelling repeats the routing of the else branch below.
							dialog.dismiss();
							if (u != null && u.length() >= 11) {
								Intent intent = new Intent();
								intent.setClass(SplashUI.this, IndexUI.class);
								intent.putExtra("flag", "IUI");
								startActivity(intent);
								// Finishing after startActivity removes the splash from the back
								// stack, so Back does not return to it.
								SplashUI.this.finish();
							} else {
								Intent mainIntent = new Intent(SplashUI.this, LoginUI.class);
								SplashUI.this.startActivity(mainIntent);
								SplashUI.this.finish();
							}
						}
					});
			alert.create().show();
		} else {
			if (u != null && u.length() >= 11) {
				Intent intent = new Intent();
				intent.setClass(this, IndexUI.class);
				intent.putExtra("flag", "IUI");
				startActivity(intent);
				this.finish();
			} else {
				Intent mainIntent = new Intent(SplashUI.this, LoginUI.class);
				SplashUI.this.startActivity(mainIntent);
				SplashUI.this.finish();
			}
		}
	}
}
