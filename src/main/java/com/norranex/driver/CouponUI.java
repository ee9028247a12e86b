/*
 * Lets the user enter a coupon number and checks it off the main thread. The OK button reads the
 * trimmed text into couponNo and starts a thread that asks CouponDao for the amount. The thread
 * stores the amount in money, then posts 1 when it is positive and 2 otherwise. couponHandler then
 * either returns both fields to the caller or shows the error toast. couponNo and money are shared
 * by the click, the worker and the handler; the handler reads them only after the worker has
 * posted.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.CouponDao;

/**
 * 优惠券: the coupon number is looked up with CouponDao; a known one goes back with result code
 * 330 as "coupon_no" and "coupon_money", an unknown or used one (amount 0) is refused with a
 * toast.
 */
public class CouponUI extends CommonActivity {

	EditText itemVal;
	TextView ok_btn;
	double money;
	String couponNo;

	/**
	 * Runs on the main thread after the lookup: what 1 returns the coupon, any other shows the
	 * error toast and keeps the screen open.
	 */
	Handler couponHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle bundle = new Bundle();
				bundle.putString("coupon_no", couponNo);
				bundle.putDouble("coupon_money", money);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(330, intent);
				finish();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						"优惠卷输入有误!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	@Override
	protected void onResume() {
		// When the inherited exit flag is set, this screen clears it and finishes instead of
		// showing itself again.
		if (exit) {
			exit = false;
			finish();
		}
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon_no);

		TextView tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText("优惠券");
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		if (back_btn != null) {
			back_btn.setVisibility(View.INVISIBLE);
		}

		itemVal = (EditText) findViewById(R.id.itemVal);
		// The caller passes what its coupon field shows.
		String coupon_no = getIntent().getStringExtra("coupon_no");
		// A missing value, an empty one and the literal text "null" all leave the box empty.
		if (coupon_no != null && coupon_no.length() > 0 && !"null".equals(coupon_no)) {
			itemVal.setText(coupon_no);
		}

		ok_btn = (TextView) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimmed so spaces around the number are not sent; every tap starts a new lookup.
				couponNo = itemVal.getText().toString().trim();
				new Thread() {
					public void run() {
						CouponDao couponDao = new CouponDao();
						money = couponDao.getBDVal(couponNo);
						// A zero or negative amount counts as invalid: 0.0 posts 2, while 20.0
						// posts 1.
						couponHandler.sendEmptyMessage(money > 0 ? 1 : 2);
					}
				}.start();
			}
		});

		// Cancel sets no result.
		TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		NorraNexApplication.getInstance().addActivity(this);
	}
}
