package com.norranex.driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 报单中的数字字段填写界面: BDItem's twin with the number keyboard, for flag 105 (里程) and 106
 * (实收现金). The text goes back as "item" with the flag as the result code.
 */
public class DigitalBDItem extends CommonActivity {
	int flag;
	EditText itemVal;
	TextView ok_btn;
	TextView tvHeaderTitle;

	@Override
	protected void onResume() {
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
		setContentView(R.layout.digital_bd_item);

		itemVal = (EditText) findViewById(R.id.itemVal);
		tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		flag = getIntent().getIntExtra("flag", 0);
		if (flag == 105) {
			itemVal.setHint("请输入里程");
			tvHeaderTitle.setText("里程");
		}
		if (flag == 106) {
			itemVal.setHint("请输入实收现金");
			tvHeaderTitle.setText("实收现金");
		}

		ok_btn = (TextView) findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				returnItem();
			}
		});

		// As in BDItem, the header row returns the text like OK.
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		if (back_btn != null) back_btn.setVisibility(View.INVISIBLE);
		LinearLayout backLL = (LinearLayout) findViewById(R.id.setting_title_btn);
		backLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				returnItem();
			}
		});

		// Cancel sets no result.
		TextView cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		NorraNexApplication.getInstance().addActivity(this);
	}

	private void returnItem() {
		Bundle bundle = new Bundle();
		bundle.putString("item", itemVal.getText().toString());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(flag, intent);
		finish();
	}
}
