/*
 * Edits one registration field, chosen by the int extra "flag": 100 for the phone number (digits
 * only), 101 for the password and 102 for the password confirmation. The back and OK buttons both
 * return the typed text under "item", using the flag as the result code, so the caller tells the
 * fields apart by result code. Cancel closes the screen without setting a result.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

public class RegItem extends CommonActivity {
	EditText itemVal;
	TextView ok_btn;
	int flag;
	TextView tvHeaderTitleTv ;
	
	@Override
	protected void onResume() {
		if(exit){
			exit = false;
			finish();
		}
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(
				android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reg_item);
		itemVal = (EditText) findViewById(R.id.itemVal);		

		tvHeaderTitleTv = (TextView) findViewById(R.id.tvHeaderTitle);		

		// The starting intent must carry extras; any other flag value leaves the hint, input type
		// and title as the layout sets them.
		flag = getIntent().getExtras().getInt("flag");
		if(flag==100){
			itemVal.setHint("请输入手机号码");
			itemVal.setInputType(InputType.TYPE_CLASS_NUMBER);
			tvHeaderTitleTv.setText("手机号码");
		}
		if(flag==101){
			itemVal.setHint("请输入密码");
			tvHeaderTitleTv.setText("密码");
		}
		if(flag==102){
			itemVal.setHint("请输入确认密码");
			tvHeaderTitleTv.setText("确认密码");
		}

		// ok_btn actually holds the header's back button, which returns the text just as the OK
		// button does.
		ok_btn = (TextView) findViewById(R.id.back_btn);
		ok_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("item", itemVal.getText().toString());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(flag, intent);
				finish();
			}
		});
		TextView btn = (TextView) findViewById(R.id.ok_btn);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("item", itemVal.getText().toString());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(flag, intent);
				finish();
			}
		});
		TextView cancelBtn =  (TextView)findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No setResult is called here, so the caller receives the default canceled result.
				finish();	
			}
		});
		NorraNexApplication.getInstance().addActivity(this);
	}


}
