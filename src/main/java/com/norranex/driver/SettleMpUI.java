/*
 * Shows an edit box filled from the caller's "mpVal" extra and hands the typed account back when
 * OK is pressed; Cancel closes the screen with no result. onCreate builds the screen, wires the
 * bottom menu through parentControl and registers the activity with NorraNexApplication's
 * instance. onResume closes the screen when the inherited exit flag is set and keeps it in
 * portrait.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 客户账号: SettleMoneyUI's twin for the customer's account. Returns the typed text as "mpVal"
 * with result code 40.
 */
public class SettleMpUI extends CommonActivity {

	/**
	 * The OK control. Its click sends back whatever is in startLocationET, even empty text.
	 */
	TextView ok_btn;

	EditText startLocationET;

	@Override
	protected void onResume() {
		// exit is inherited from CommonActivity. It is cleared before finish, so a later resume
		// does not finish the screen again.
		if (exit) {
			exit = false;
			finish();
		}
		// Portrait is requested only when another orientation is set, so a screen already in
		// portrait is left alone.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.settle_mp);

		this.startLocationET = (EditText) this.findViewById(R.id.startLocationET);
		String mpVal = this.getIntent().getStringExtra("mpVal");
		// An absent or empty extra leaves the box as the layout has it.
		if (mpVal != null && mpVal.length() > 0) {
			this.startLocationET.setText(mpVal);
		}
		ok_btn = (TextView) this.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("mpVal", startLocationET.getText().toString());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// The caller reads result code 40. The extra uses the key "mpVal", the same key
				// read on entry, so one key carries the account both ways.
				setResult(40, intent);
				finish();
			}
		});

		this.parentControl();

		TextView textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText("客户账号");
		TextView back_btn = (TextView) this.findViewById(R.id.back_btn);
		if (back_btn != null) {
			back_btn.setVisibility(View.INVISIBLE);
		}

		// Cancel sets no result, so the caller keeps its account.
		TextView cancel_address_button = (TextView) findViewById(R.id.cancel_address_button);
		if (cancel_address_button != null) {
			cancel_address_button.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});
		}
		NorraNexApplication.getInstance().addActivity(this);
	}

	/**
	 * 底部菜单
	 */
	private void parentControl() {
		// The image fields and the viewIndex, viewType and other listeners are inherited. Only the
		// second image gets its focused picture.
		imageViewIndex = (ImageView) this.findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu1);
		imageViewType = (ImageView) this.findViewById(R.id.menu_brand_img);
		imageViewType.setOnClickListener(viewType);
		imageViewType.setImageResource(R.drawable.menu2_focus);
		imageViewShooping = (ImageView) this.findViewById(R.id.menu_shopping_cart_img);
		imageViewShooping.setOnClickListener(viewShooping);
		imageViewMyLetao = (ImageView) this.findViewById(R.id.menu_my_letao_img);
		imageViewMyLetao.setOnClickListener(viewMyLetao);
		imageViewMore = (ImageView) this.findViewById(R.id.menu_more_img);
		imageViewMore.setOnClickListener(viewMore);
	}
}
