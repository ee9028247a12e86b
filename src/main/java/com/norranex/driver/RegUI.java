/*
 * Runs the driver sign-up screen. Each of the phone, password, confirm-password and city rows
 * opens a child screen for a result, and onActivityResult copies the returned text into the
 * matching TextView. The request code passed to startActivityForResult is also the result code the
 * child must finish with: 99 for city, 100 for phone, 101 for password and 102 for confirmation.
 * Submit checks the fields on the main thread, registers through DriverService on a worker thread,
 * and passes the returned code to regHandler, which closes the progress dialog and reports the
 * outcome.
 */
package com.norranex.driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.DriverService;
import com.norranex.po.DriverPO;

/**
 * 注册
 * */
public class RegUI extends CommonActivity implements OnClickListener {

	/**
	 * Created by onClick before the worker starts and dismissed by regHandler on every reply, so
	 * it must exist before any message can arrive.
	 */
	ProgressDialog progressDialog;

	private SharedPreferences sharedPrefs;

	private float density = 0;

	private TextView mpTv = null;

	private TextView pwdTv = null;

	private TextView pwd2Tv = null;

	private TextView submitTextView = null;

	private DriverPO user;

	/**
	 * The city picked on CityListUI. If no city was ever picked, registration sends 0 and null.
	 */
	private long cityId;
	private String cityName;
	private TextView cityTv;

	String androidToken;

	@Override
	protected void onResume() {
		// exit is inherited from CommonActivity; when set, this screen clears it and closes
		// itself, then locks portrait on resume.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branches test resultCode, not requestCode, so a child must finish with the code it
		// was launched with, and always return an Intent with extras, since data is read without a
		// check.
		if (resultCode == 99) {
			Bundle extras = data.getExtras();
			String _cityName = extras.getString("cityName");
			// An empty or missing name keeps the previous city and id, but the label below is
			// still set to whatever came back.
			if (_cityName!=null && !"".equals(_cityName)) {
				cityName = _cityName;
				cityId = extras.getLong("cityId");
			}
			cityTv.setText(_cityName);
		}
		if (resultCode == 100) {
			// The child returns the value under "item". For example, the password row launches
			// with 101, the child finishes with 101, and the text lands in pwdTv.
			String item = data.getExtras().getString("item");
			mpTv.setText(item);
		}
		if (resultCode == 101) {
			String item = data.getExtras().getString("item");
			pwdTv.setText(item);
		}
		if (resultCode == 102) {
			String item = data.getExtras().getString("item");
			pwd2Tv.setText(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.reg);

		this.textViewTitle = (TextView) this.findViewById(R.id.tvHeaderTitle);
		this.textViewTitle.setText(R.string.register_submit);
		
		mpTv = (TextView) findViewById(R.id.register_mobile_phone);
		
		LinearLayout mpLL = (LinearLayout) findViewById(R.id.mpLL);
		// The row and its TextView both open RegItem. Flag 100 tells RegItem which field to edit
		// and matches the request code, so the result returns to mpTv.
		mpLL.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {		
				Intent bintent=new Intent(RegUI.this, RegItem.class);
		        Bundle b=new Bundle();
		        b.putInt("flag",100);
		        bintent.putExtras(b);
				startActivityForResult(bintent,100);	
			}
		});
		mpTv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {		
				Intent bintent=new Intent(RegUI.this, RegItem.class);
		        Bundle b=new Bundle();
		        b.putInt("flag",100);
		        bintent.putExtras(b);
				startActivityForResult(bintent,100);	
			}
		});
		
		
		pwdTv = (TextView) findViewById(R.id.register_password);

		LinearLayout pwdLL = (LinearLayout) findViewById(R.id.pwdLL);
		// Same pattern for the password field, with flag and request code 101.
		pwdLL.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {		
				Intent bintent=new Intent(RegUI.this, RegItem.class);
		        Bundle b=new Bundle();
		        b.putInt("flag",101);
		        bintent.putExtras(b);
				startActivityForResult(bintent,101);	
			}
		});
		pwdTv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {		
				Intent bintent=new Intent(RegUI.this, RegItem.class);
		        Bundle b=new Bundle();
		        b.putInt("flag",101);
		        bintent.putExtras(b);
				startActivityForResult(bintent,101);	
			}
		});

		pwd2Tv = (TextView) findViewById(R.id.register_repassword);
		
		LinearLayout pwd2LL = (LinearLayout) findViewById(R.id.pwd2LL);
		// Same pattern for the confirmation field, with flag and request code 102.
		pwd2LL.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {		
				Intent bintent=new Intent(RegUI.this, RegItem.class);
		        Bundle b=new Bundle();
		        b.putInt("flag",102);
		        bintent.putExtras(b);
				startActivityForResult(bintent,102);	
			}
		});
		pwd2Tv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {		
				Intent bintent=new Intent(RegUI.this, RegItem.class);
		        Bundle b=new Bundle();
		        b.putInt("flag",102);
		        bintent.putExtras(b);
				startActivityForResult(bintent,102);	
			}
		});

		submitTextView = (TextView) this.findViewById(R.id.register);
		submitTextView.setOnClickListener(this);
		

		cityTv = (TextView) this.findViewById(R.id.cityTv);
		LinearLayout cityLL = (LinearLayout) findViewById(R.id.cityLL);
		// CityListUI is launched with no extras and must answer with result code 99 plus
		// "cityName" and "cityId".
		cityLL.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {		
				Intent bintent=new Intent(RegUI.this, CityListUI.class);
				startActivityForResult(bintent,99);	
			}
		});
		
		cityTv.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {		
				Intent bintent=new Intent(RegUI.this, CityListUI.class);
				startActivityForResult(bintent,99);	
			}
		});
		
		TextView sijilogin = (TextView) this.findViewById(R.id.sijilogin);
		sijilogin.setOnClickListener(new OnClickListener() {
			// Closes this screen before opening LoginUI. The back button below instead leaves this
			// screen on the back stack under a new LoginUI.
			public void onClick(View arg0) {
				finish();
				startActivity(new Intent(getApplicationContext(),
						LoginUI.class));
			}
		});
		
		TextView back_btn = (TextView) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),
						LoginUI.class));
			}
		});
		
		// Adds this screen to the activity list kept by NorraNexApplication.
		NorraNexApplication.getInstance().addActivity(this);
	}

	@Override
	public void onClick(View v) {
		// The checks run in order: phone, password, confirmation, then match. The first failure
		// shows a centered short toast and returns before any dialog or thread starts.
		if (mpTv.getText().toString().length() == 0
				|| mpTv.getText().toString() == null ||mpTv.getText().toString().equals("")) {
			Toast toast = Toast.makeText(RegUI.this, "帐号格式不对",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		if (pwdTv.getText().toString() == null
				|| pwdTv.getText().toString().equals("")) {
			Toast toast = Toast.makeText(RegUI.this, "密码格式不对",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		if (pwd2Tv.getText().toString() == null
				|| pwd2Tv.getText().toString().equals("")) {
			Toast toast = Toast.makeText(RegUI.this, "确认密码格式不对",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		// The two passwords are compared as exact strings, so "abc" and "abc " count as different.
		if (!pwdTv.getText().toString().equals(pwd2Tv.getText().toString())) {
			Toast toast = Toast.makeText(RegUI.this, "确认密码和密码不一致",
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		
		progressDialog = ProgressDialog.show(this, "星途出行", "正在处理中，请稍后....",
				true);
		progressDialog.show();
		
		// The network call runs off the main thread. The worker reports back only through
		// regHandler, which does every UI update.
		new Thread() {
			public void run() {
				DriverService userDao = new DriverService();
				String u = mpTv.getText().toString();
				String p = pwdTv.getText().toString();
				DriverPO po = userDao.reg(u, p, cityName, cityId,androidToken);
				if (po != null) {
					user = po;
					// The server's code becomes the message type: 1 is success and 17 means the
					// phone number is already taken. Any other code, and 2 for a null reply, ends
					// in the failure toast.
					regHandler.sendEmptyMessage(po.getCode());
				} else {
					regHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * 注册反馈
	 * */
	Handler regHandler = new Handler() {
		// Runs on the main thread, because the Handler is built while the activity is created
		// there. It dismisses the progress dialog before handling any outcome.
		public void handleMessage(Message msg) {
			int what = msg.what;
			progressDialog.dismiss();
			if(what==17){
				Toast toast = Toast.makeText(RegUI.this,
						"您注册的手机号已经被注册，情使用其他号码注册!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}else if (what == 1) { 
				// 注册成功
				regHandler.removeMessages(1);
				// On confirm, the dialog starts a new RegUI on top of this one instead of
				// finishing it.
				AlertDialog.Builder alert = new AlertDialog.Builder(RegUI.this);
				alert.setTitle("友情提醒")
						.setMessage("注册成功，敬请等待客服联系您办理相关手续!")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface,
											int i) {
										Intent intent = new Intent();
										intent.setClass(RegUI.this, RegUI.class);
										startActivity(intent);
									}
				});
				alert.create().show();
			} else {
				Toast toast = Toast.makeText(RegUI.this, "注册失败",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	};

	/**
	 * 屏幕密度
	 * */
	private void getDensity() {
		// Copies the default display's density scale factor into the density field.
		DisplayMetrics dMetric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetric);
		this.density = dMetric.density;
	}

}
