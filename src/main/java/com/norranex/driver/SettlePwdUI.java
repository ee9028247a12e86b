/*
 * Asks for a numeric password for the account passed in the "mp" extra, checks it through
 * UPay4DriverService on a worker thread and, on success, hands the password and balance back to
 * the caller. onCreate fills the field from the "pwdVal" extra, and each tap of ok_btn starts a
 * check. The worker stores the balance in the balance field before posting to getBalanceHandler,
 * which reads it on the main thread. The handler then either finishes with result code 50 and both
 * values as extras, or shows a toast and leaves the screen open.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.UPay4DriverService;

import org.json.JSONObject;

public class SettlePwdUI extends CommonActivity {
	/**
	 * Written by the worker thread on code "1" and read by getBalanceHandler when it handles
	 * message 1.
	 */
	double balance;
	/**
	 * Account value from the launching intent's "mp" extra, sent with every password check.
	 */
	String mp;
	TextView ok_btn;
	EditText startLocationET;

	/**
	 * Runs on the main thread. The worker posts 1 (with the password it checked) when the service
	 * returns code "1" and 2 when it returns code "2". Any other code posts nothing; a failed
	 * request posts 3.
	 */
	Handler getBalanceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			if (what == 1) {
				Bundle bundle = new Bundle();
				// The password that was checked, not one typed while the request was in flight.
				bundle.putString("pwdVal", (String) msg.obj);
				bundle.putDouble("balance", balance);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// back_btn finishes without calling setResult, so this is the only path that
				// returns the password and balance.
				setResult(50, intent);
				finish();
			}

			if (what == 2 || what == 3) {
				Toast toast = Toast.makeText(getApplicationContext(), what == 2 ? "帐户不存在或密码错误" : "查询失败,请重试!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	@Override
	protected void onResume() {

		// exit is inherited from CommonActivity; the flag is cleared before finishing.
		if (exit) {
			exit = false;
			finish();
		}

		// Only asks for portrait when another orientation is set, so portrait is not requested
		// again each time.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

	private float density = 0;// 判断屏幕的分辨率

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settle_pwd);
		startLocationET = (EditText) findViewById(R.id.startLocationET);
		startLocationET.setInputType(InputType.TYPE_CLASS_NUMBER);

		// getExtras() is used without a null check, so the launching intent must carry extras.
		Bundle b = getIntent().getExtras();
		String pwdVal = b.getString("pwdVal");
		mp = b.getString("mp");
		// A null or empty pwdVal leaves the field blank.
		if (pwdVal != null && pwdVal.length() > 0) {
			startLocationET.setText(pwdVal);
		}

		ok_btn = (TextView) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The network call runs off the main thread, and each click starts its own
				// request. An exception, including a response without code or balance, posts 3.
				final String pwd = startLocationET.getText().toString();
				new Thread() {
					public void run() {

						try {
							Log.e(">>>>>>", "mp==============" + mp);

							JSONObject jo = UPay4DriverService.getbalanceFn(mp, pwd);
							String code = jo.getString("code");

							if ("1".equals(code)) {
								balance = jo.getDouble("balance");
								Log.e(">>>>>>", "balance==============" + balance);
								getBalanceHandler.obtainMessage(1, pwd).sendToTarget();
							} else if ("2".equals(code)) {
								getBalanceHandler.sendEmptyMessage(2);
							}

						} catch (Exception e) {
							e.printStackTrace();
							getBalanceHandler.sendEmptyMessage(3);
						}
					}
				}.start();
			}
		});

		// Sets up the bottom menu with the brand entry drawn as the focused one.
		parentControl();

		TextView textView = (TextView) findViewById(R.id.tvHeaderTitle);
		textView.setText("客户账号密码");

		// 返回按钮
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SettlePwdUI.this.finish();
			}
		});

		NorraNexApplication.getInstance().addActivity(this);
	}

	/**
	 * The image fields and click listeners used here are not declared in this class, so they are
	 * inherited from CommonActivity.
	 */
	private void parentControl() {
		getDensity();

		// 所有人入口
		imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu1);

		// 汽车品牌
		imageViewType = (ImageView) findViewById(R.id.menu_brand_img);
		imageViewType.setOnClickListener(viewType);
		// Only the first two images get an explicit drawable; the other three keep whatever the
		// layout gives them.
		imageViewType.setImageResource(R.drawable.menu2_focus);

		// 购物车
		imageViewShooping = (ImageView) findViewById(R.id.menu_shopping_cart_img);
		imageViewShooping.setOnClickListener(viewShooping);

		// 我的道宽
		imageViewMyLetao = (ImageView) findViewById(R.id.menu_my_letao_img);
		imageViewMyLetao.setOnClickListener(viewMyLetao);

		// 更多
		imageViewMore = (ImageView) findViewById(R.id.menu_more_img);
		imageViewMore.setOnClickListener(viewMore);
	}

	/**
	 * Stores the display's density scale factor, for example 2.0 on a 320 dpi screen.
	 */
	private void getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}
}
