/*
 * Runs a driver's recharge screen. Tapping the amount opens PayMoneyValUI to edit it. The save
 * button checks the login and the amount, writes a new order id and time into the static
 * Upomp_Pay_Info fields, and then, on a worker thread, gets a signature and posts the order
 * through DriverService. returnXmlSignHandler picks up the result on the main thread, builds the
 * launch XML and starts Star_Upomp_Pay, whose reply comes back through onActivityResult. The back
 * key offers to quit; quitting sends status 3 for the driver on a worker thread and then exits
 * through offWorkStatusHandler.
 */
package com.norranex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.ChangeStatusService;
import com.norranex.net.DriverService;
import com.upomp.pay.activity.Star_Upomp_Pay;
import com.upomp.pay.help.CreateOriginal;
import com.upomp.pay.info.Upomp_Pay_Info;
import com.upomp.pay.info.XmlDefinition;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayUI extends CommonActivity {

	TextView cancel_address_button;
	private TextView moneyValTv;
	/**
	 * Chosen pay channel. The value 2 goes with the unionpay radio button; onCreate sets it as the
	 * default, and tapping the button or its row sets it again.
	 */
	private int payFlag;
	ProgressDialog progressDialog;
	/**
	 * Both fields are written by the save button's worker thread: respCode holds the reply of the
	 * order post, and xmlSign holds the signature of the order string.
	 */
	String respCode;
	String xmlSign;

	/**
	 * Message 1 is sent by the quit dialog's worker only after updateFn has returned, so the
	 * application's exit() runs after the status update.
	 */
	Handler offWorkStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				NorraNexApplication.getInstance().exit();
			}
		}
	};

	Star_Upomp_Pay star;

	RadioButton alipayID = null;
	RadioButton unionpayID = null;
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {				
        case KeyEvent.KEYCODE_BACK:
        	 new AlertDialog.Builder(this).setTitle("畅途出行")  
             .setMessage("是否退出畅途出行司机端？")  
             .setPositiveButton("确定", new DialogInterface.OnClickListener()   
               {  
                 @Override  
                 public void onClick(DialogInterface dialog, int which)   
                   {  	                	 
                	 // The default is 0 when no driver is stored; the id is read here and captured
                	 // as final so the worker thread can use it.
                	 final Long driverId = getSharedPreferences("userInfo", Activity.MODE_PRIVATE).getLong("driverId", 0);	                	 
 					   new Thread(){
 						   public void run(){
 							ChangeStatusService statusService = new ChangeStatusService();
 							statusService.updateFn(driverId, 3);
 		         	        offWorkStatusHandler.sendEmptyMessage(1);
 						   }
 					   }.start();                		 
                   }  
               })  
             .setNegativeButton("取消", new DialogInterface.OnClickListener()   
               {  
                       
                   @Override  
                   public void onClick(DialogInterface dialog, int which)   
                   {  
                   }  
               }).show();  
				return false;
			}
		 return false;
	}
	
	
	@Override
	protected void onResume() {
		// The exit flag finishes this screen on the next resume and is cleared first so it fires
		// once.
		if(exit){
			exit = false;
			finish();
		}
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call has to come before setContentView, because a window feature cannot be
		// requested once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_ui);
		
		findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);
		
		moneyValTv = (TextView) findViewById(R.id.moneyValTv);
		moneyValTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent(PayUI.this, PayMoneyValUI.class);
				bintent.putExtra("moneyVal", moneyValTv.getText().toString());
				// Request code 30; onActivityResult takes the new amount when the result code is
				// also 30.
				startActivityForResult(bintent, 30);
			}
		});

		textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText("司机充值");
				
		//底部菜单点击事件
		bottomMenuOnClick();

		unionpayID = (RadioButton) findViewById(R.id.unionpayID);
		unionpayID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payFlag = 2;
				unionpayID.setChecked(true);
				
			}
		});
		LinearLayout unionpayLL = (LinearLayout) findViewById(R.id.unionpayLL);
		unionpayLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payFlag = 2;
				unionpayID.setChecked(true);
				
			}
		});
		// Unionpay is preselected, so save works without the user making a choice first.
		payFlag = 2;
		unionpayID.setChecked(true);
		
		
		TextView save_btn = (TextView) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences preferences = getSharedPreferences("userInfo",
						Activity.MODE_PRIVATE);
				// A driverId of 0, the default when none is stored, counts as not logged in and
				// sends the user to LoginUI instead of paying.
				Long uid = preferences.getLong("driverId", 0);
				if(uid>0){
						
					String moneyText = moneyValTv.getText().toString();
					if (moneyText == null || "".equals(moneyText)) {
						Toast toast = Toast.makeText(getApplicationContext(), "请输入充值金额!",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					} else {
						try{ 
							// For example, "0" or "-5" parse but fail the check below, while "abc"
							// throws and lands in the catch.
							double tmpD = Double.parseDouble(moneyText);
							if(tmpD <= 0){
								Toast toast = Toast.makeText(getApplicationContext(), "充值金额必须大于0元!",
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								return; 
							}
						}catch(Exception e){
							// No number (such as a lone "."): nothing to pay.
							e.printStackTrace();
							Toast toast = Toast.makeText(getApplicationContext(), "请输入充值金额!",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							return;
						}								
					}
					progressDialog = ProgressDialog.show(PayUI.this, "畅途出行", "正在转向银联支付,请稍候....",
							true);
					progressDialog.show();
					try {
						// ============== 生成订单号列信息		
						Date now = new Date();						
						
						// Fourteen digits of local time; the same string serves as the order time
						// and as the start of the order id.
						DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                        String nowNo = df.format(now);
                        String merchantOrderTime = nowNo;
    					Upomp_Pay_Info.merchantOrderTime = merchantOrderTime;//商户订单时间
    					
                        // Math.random() lies in [0,1), so the suffix is 10 to 109, and the order
                        // id is 16 or 17 digits long.
                        int randomSuffix = (int)(Math.random()*100+10);
                        nowNo +=randomSuffix;
    					String orderID = nowNo;
    					Upomp_Pay_Info.merchantOrderId = orderID;//商户订单号
    					
    					//3位原串的组合
    					Upomp_Pay_Info.originalsign = "merchantId=YOUR_MERCHANT_ID&merchantOrderId="
    							+ orderID + "&merchantOrderTime="
    							+ merchantOrderTime;//订单验证待签原串

    					//异步处理 begin
    					new Thread(){
    						// On the worker thread, the order string is signed first, then the
    						// amount is posted with the order id and time for the stored user "u",
    						// and message 1 hands over to the main thread.
    						public void run(){
    							DriverService dao = new DriverService();
    	    					xmlSign = dao.getxmlSign(Upomp_Pay_Info.originalsign);			
    	    					String mp = getSharedPreferences("userInfo", MODE_PRIVATE).getString("u", "");
    	    					respCode = dao.post(mp, moneyValTv.getText().toString(),
    									Upomp_Pay_Info.merchantOrderId, 
    									Upomp_Pay_Info.merchantOrderTime);		
    	    					
    	    					returnXmlSignHandler.sendEmptyMessage(1);
    						}
    					}.start();		
    					//异步处理 end
					} catch (Exception e) {
						// This catches only what is thrown before the worker starts; the code
						// inside run() executes outside this try.
						Log.d(Upomp_Pay_Info.tag,"Exception is "+e);
					}					
				}else{
			 	    Intent mainIntent = new Intent(PayUI.this, LoginUI.class);
			 	    startActivity(mainIntent);
				}
		 	}
		});
		
		NorraNexApplication.getInstance().addActivity(this);
	}	

	Handler returnXmlSignHandler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {	
			if (msg.what == 1) {
				
				progressDialog.dismiss();		 	   
				// The signature from the worker is stored in the shared Upomp_Pay_Info before the
				// order string is rebuilt and the launch XML is made.
				Upomp_Pay_Info.xmlSign = xmlSign;
				// CreateOriginal rebuilds the order string with 3, replacing the string signed
				// earlier; within this method it is only logged.
				int srl = 3;
				Upomp_Pay_Info.originalsign = CreateOriginal
						.CreateOriginal_Sign(srl);				
				
				Log.d(Upomp_Pay_Info.tag,"这是订单验证的3位原串==="+"\n"+Upomp_Pay_Info.originalsign);
				
				String LanchPay = XmlDefinition.ReturnXml(Upomp_Pay_Info.xmlSign,3);
				System.out.println(LanchPay);
				star = new Star_Upomp_Pay();
					// The plugin is started with this activity, and its reply arrives in
					// onActivityResult under the "xml" extra.
					star.start_upomp_pay(PayUI.this, LanchPay);
				}
		}
		
	};
	 
	//底部菜单点击事件
 	private void bottomMenuOnClick() {
 		// The five menu listeners are fields inherited from CommonActivity; only the fourth icon
 		// uses its focus drawable, which marks this screen's tab.
 		imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu1);
		imageViewIndex.setImageResource(R.drawable.menu1);
		
		imageViewType = (ImageView) findViewById(R.id.menu_brand_img);
		imageViewType.setOnClickListener(viewType);
		imageViewType.setImageResource(R.drawable.menu2);
		
		imageViewShooping = (ImageView) findViewById(R.id.menu_shopping_cart_img);
		imageViewShooping.setOnClickListener(viewShooping);		
		imageViewShooping.setImageResource(R.drawable.menu3);
		
		imageViewMyLetao = (ImageView) findViewById(R.id.menu_my_letao_img);
		imageViewMyLetao.setOnClickListener(viewMyLetao);
		imageViewMyLetao.setImageResource(R.drawable.menu4_focus);
		
		imageViewMore = (ImageView) findViewById(R.id.menu_more_img);
		imageViewMore.setOnClickListener(viewMore);	
		imageViewMore.setImageResource(R.drawable.menu5);
	}
 	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The amount is read only when the result code is 30, matching the request code used by
		// moneyValTv.
		if (resultCode == 30) {
			String moneyVal = data.getExtras().getString("moneyVal");
			moneyValTv.setText(moneyVal);
		}
		
		if(data != null){//如果data为null的取值 ，Exception is java.lang.NullPointerException
			// The payment reply comes as UTF-8 bytes under "xml"; when that extra is absent, new
			// String throws and the catch logs it.
			byte[] xml = data.getExtras().getByteArray("xml");
			try {
				String Sxml = new String(xml, "utf-8");
				Log.d(Upomp_Pay_Info.tag, "这是支付成功后，回调返回的报文，需自行解析" + Sxml);
			} catch (Exception e) {
				Log.d(Upomp_Pay_Info.tag,"Exception is "+e);
			}
		}else
		{
			Log.d(Upomp_Pay_Info.tag,"data is null");
		}
	};
	
	
}
