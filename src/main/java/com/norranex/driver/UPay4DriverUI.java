/*
 * Runs the screen where a driver settles a customer's service fee for one order. Tapping the fee,
 * account, password or coupon field opens a sub-screen, and onActivityResult copies what comes
 * back into the fields and into mp, pwd, balance and coupon_no. The save button checks the inputs
 * and calls UPay4DriverService.execute on a worker thread. The server code then goes to
 * settleHandler on the UI thread, which shows a toast and, for code 88 or 1, offers to open
 * BaoDanUI. The payment reply is kept in jo so that, after code 1, a second thread can read its
 * fee and balance for the SMS tip.
 */
package com.norranex.driver;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.UPay4DriverService;

import org.json.JSONObject;

public class UPay4DriverUI extends CommonActivity {
	TextView balanceTv;
	TextView moneyValTv,mpTv,pwdTv;
	TextView coupon_noTv,couponMoneyTv;
	Long orderId=0L;
	private int payFlag;
	double balance;
	double coupon_money;
	JSONObject jo;
	String mp,pwd,coupon_no;
	RadioButton alipayID=null,unionpayID=null;
	/**
	 * Launches as a new task and only prints an ActivityNotFoundException or SecurityException, so
	 * a failed launch from the dialog callback does not crash the screen.
	 */
	void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// On back, asks whether to go to the background. Confirming brings the home app to the
		// front and leaves this screen unfinished. No key is passed to super.onKeyDown, so the
		// Activity's default back handling there is skipped.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(UPay4DriverUI.this)
			.setTitle("提示")
			.setMessage("订单尚未结束，您确认要进入后台吗?")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PackageManager pm = getPackageManager();
					// Resolving a HOME-category intent gives the default launcher activity; its
					// package and class name form an explicit component for the launch intent.
					ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),0);
					ActivityInfo ai = homeInfo.activityInfo;
					Intent startIntent = new Intent(Intent.ACTION_MAIN);
					startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
					startActivitySafely(startIntent);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
		}
		return false;
	}
    @Override
    protected void onResume() {
        // When the inherited exit flag is set, it is cleared and this screen finishes as soon as
        // it resumes.
        if(exit){			
			exit=false;
			finish();
		}
        // Portrait is forced on every resume, not only on first creation.
        if(this.getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
       		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       	}
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Dispatches on resultCode, not requestCode. Each sub-screen returns its own request code
    	// as the result code: 30 (fee), 40 (account), 50 (password), 330 (coupon).
    	Log.e("返回码", "resultCode=="+resultCode);
        if(resultCode==30){
        	Bundle bundle = data.getExtras();
        	String moneyVal = bundle.getString("moneyVal");
        	// The fee text is shown as returned; it is not parsed until the server call.
        	moneyValTv.setText(moneyVal);
        }
        if(resultCode==40){
        	Bundle bundle = data.getExtras();
        	mp = bundle.getString("mpVal");
        	mpTv.setText(mp);
        }
        if(resultCode==50){
        	Bundle bundle = data.getExtras();
        	pwd = bundle.getString("pwdVal");
        	pwdTv.setText(pwd);
        	// The password screen returns the customer's balance as well, shown as for example
        	// 12.5 → "￥12.5".
        	balance = bundle.getDouble("balance");
        	balanceTv.setText("￥"+balance);
        }
        if(resultCode==330){
        	Bundle bundle = data.getExtras();
        	coupon_no = bundle.getString("coupon_no");
        	coupon_noTv.setText(coupon_no);
        	coupon_money = bundle.getDouble("coupon_money");
        	// Shown by double-to-string concatenation, so 5 comes out as "5.0".
        	couponMoneyTv.setText(coupon_money+"");
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.u_pay4_driver);
		View backBtn = this.findViewById(R.id.back_btn);
		// The on-screen back button is hidden, so the back key (onKeyDown) is the way out besides
		// the payment flows.
		backBtn.setVisibility(View.INVISIBLE);
		// The order id from the launching intent is sent with each payment and passed to the cash
		// and report screens.
		orderId = this.getIntent().getExtras().getLong("orderId");
		this.balanceTv = (TextView)this.findViewById(R.id.balanceTv);
		
		this.moneyValTv =(TextView) this.findViewById(R.id.moneyValTv);
		moneyValTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent(UPay4DriverUI.this,SettleMoneyUI.class);
				bintent.putExtra("moneyVal",moneyValTv.getText().toString());
				// Each field sends its current text so the sub-screen can prefill it. The request
				// code matches the result code the sub-screen returns and onActivityResult checks.
				startActivityForResult(bintent, 30);
			}
		});
		mpTv = (TextView) this.findViewById(R.id.mpTv);
		mpTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent(UPay4DriverUI.this,SettleMpUI.class);
				bintent.putExtra("mpVal", mpTv.getText().toString());
				startActivityForResult(bintent, 40);
			}
		});
		pwdTv = (TextView) this.findViewById(R.id.pwdTv);
		pwdTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent(UPay4DriverUI.this,SettlePwdUI.class);
				bintent.putExtra("pwdVal", pwdTv.getText().toString());
				// The password screen also gets the account entered so far; mp stays null until an
				// account comes back with result 40.
				bintent.putExtra("mp", mp);
				startActivityForResult(bintent, 50);
			}
		});
		coupon_noTv = (TextView) this.findViewById(R.id.coupon_noTv);
		coupon_noTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent(UPay4DriverUI.this,CouponUI.class);
				bintent.putExtra("coupon_no", coupon_noTv.getText().toString());
				startActivityForResult(bintent, 330);
			}
		});
		couponMoneyTv = (TextView)this.findViewById(R.id.couponMoneyTv);
		textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText("客户服务费结算");
		alipayID = (RadioButton) findViewById(R.id.alipayID);
		unionpayID = (RadioButton) findViewById(R.id.unionpayID);
		alipayID.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Marks choice 1, checks this radio, and opens UPay4CashUI while keeping this
				// screen on the back stack.
				payFlag=1;
				alipayID.setChecked(true);
				unionpayID.setChecked(false);
				intent.setClass(UPay4DriverUI.this, UPay4CashUI.class);
		    	intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
		
		LinearLayout alipayLL = (LinearLayout) this.findViewById(R.id.alipayLL);
		alipayLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payFlag=1;
				intent.setClass(UPay4DriverUI.this, UPay4CashUI.class);
		    	intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		});
		
		TextView cashImg = (TextView) this.findViewById(R.id.cashImg);
		cashImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payFlag=1;
				intent.setClass(UPay4DriverUI.this, UPay4CashUI.class);
		    	intent.putExtra("orderId", orderId);
				startActivity(intent);
				// Unlike the other two cash entries, this one also finishes the settlement screen.
				finish();
			}
		});
		
		unionpayID.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only records choice 2 and flips the radios; no screen or payment is started.
				payFlag=2;
				alipayID.setChecked(false);
				unionpayID.setChecked(true);
			}
		});
		LinearLayout unionpayLL = (LinearLayout)UPay4DriverUI.this.findViewById(R.id.unionpayLL);
		unionpayLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payFlag=2;
				alipayID.setChecked(false);
				unionpayID.setChecked(true);
			}
		});
		TextView save_btn = (TextView)this.findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
				Long uid = preferences.getLong("driverId", 0L);
				final String driver_mp = preferences.getString("u", "");
				final String pay4Money = moneyValTv.getText().toString();
				// With no stored driverId (0 by default), the tap does nothing and shows no
				// message. Otherwise the account, then the password, then the fee is checked, and
				// only the first empty one is reported.
				if(uid>0){
					if(mp==null||mp.length()==0){
						Toast toast = Toast.makeText(UPay4DriverUI.this.getApplicationContext(), "请输入客户账号!", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if(pwd==null||pwd.length()==0){
						Toast toast = Toast.makeText(UPay4DriverUI.this.getApplicationContext(), "请输入密码!", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}else if(pay4Money==null||pay4Money.length()==0){
						Toast toast = Toast.makeText(UPay4DriverUI.this.getApplicationContext(), "请输入服务费金额!", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						// The network call runs off the UI thread. Its outcome reaches the UI only
						// as a settleHandler message whose what is the server's code.
						new Thread() {
							public void run() {
								try {
									String coupon_no = coupon_noTv.getText().toString();
									// A coupon field reading the text "null" is sent as no coupon,
									// that is an empty string.
									if(coupon_no==null || "null".equals(coupon_no)){ coupon_no = ""; }
									UPay4DriverService s = new UPay4DriverService();
									// Stored in the field because the success branch of
									// settleHandler reads fee and balance from it later.
									jo = s.execute(mp, pwd,pay4Money,driver_mp,orderId+"",coupon_no);								
									int code = jo.getInt("code");
									// Both branches post the server code unchanged.
									if(code==88){
										settleHandler.sendEmptyMessage(88);
									} else {
										settleHandler.sendEmptyMessage(code);
									}
								} catch (Exception e) {
									e.printStackTrace();
									// No answer (or no code in it): shown as a failed payment.
									settleHandler.sendEmptyMessage(0);
								}
							}
						}.start();
					}
				}
				
			}});
		
    	//默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	NorraNexApplication.getInstance().addActivity(this);
    }
    Handler getBalanceHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				balanceTv.setText("￥"+balance);
			}
		}
	};
	/**
	 * Created while the activity is built, on the main thread, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	Handler settleHandler = new Handler(){
		public void handleMessage(Message msg) {
			int code = msg.what;
			Log.e("支付结算返回结果", "code="+code);
			// Code 88 means the order was already paid. The driver is still offered the report
			// screen, and "否" only closes the dialog and stays here.
			if(code==88){
				String msgStr = "此派单已经支付，请勿重复付款!";
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.my_toast,null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(layout);
				TextView TextViewInfo = (TextView) layout.findViewById(R.id.TextViewInfo);
				TextViewInfo.setText(msgStr);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				AlertDialog.Builder alert = new AlertDialog.Builder(UPay4DriverUI.this);
				alert.setTitle("信息确认").setMessage("您现在就报单吗？!").setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						intent.setClass(UPay4DriverUI.this, BaoDanUI.class);
						intent.putExtra("order_id", orderId);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton("否", null);
				alert.create().show();
			} else {
				String msgStr = "";
				// Codes other than 1, 7 and 2 show that the payment failed.
				if(code==1){ msgStr="支付成功!"; }
				else if(code==7){ msgStr="客户账户或者密码错误!"; }
				else if(code==2){ msgStr="客户账户余额不足!";	}
				else { msgStr="支付失败!"; }
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.my_toast,null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(layout);
				final TextView TextViewInfo = (TextView) layout.findViewById(R.id.TextViewInfo);
				TextViewInfo.setText(msgStr);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// After success the SMS tip is sent on its own thread with the fee and balance
				// strings from jo; a failure there is only printed. Codes 7, 2 and others show
				// their toast and leave the form open for another try.
				if(code==1){
					new Thread(){
						@Override
						public void run() {
							try {
								UPay4DriverService dao = new UPay4DriverService();
								String money = jo.getString("fee");
								String balance = jo.getString("balance");
								dao.sendSmsTip(mp, money, balance);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
					
					AlertDialog.Builder alert = new AlertDialog.Builder(UPay4DriverUI.this);
					alert.setTitle("信息确认").setMessage("您现在就报单吗？!").setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// BaoDanUI receives the id under "order_id", not "orderId".
							intent.setClass(UPay4DriverUI.this, BaoDanUI.class);
							intent.putExtra("order_id", orderId);
							startActivity(intent);
							finish();
						}
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining the report still closes the settlement screen, unlike the
							// code-88 dialog.
							finish();
						}
					});
					alert.create().show();
				}
			}
		};
	};

}
