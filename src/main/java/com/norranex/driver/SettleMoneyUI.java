/*
 * Edits a service fee amount. The screen pre-fills an EditText with the "moneyVal" extra it was
 * started with, and on OK returns the edited text under the same key with result code 30. Cancel
 * finishes without setting a result. The bottom menu images are wired to click handlers inherited
 * from CommonActivity.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 服务费金额
 */
public class SettleMoneyUI extends CommonActivity {

	TextView ok_btn;

	EditText startLocationET;
	
	private float density = 0;

	@Override
	protected void onResume() {
		// Closes itself when CommonActivity's exit flag is set, clearing the flag, and keeps the
		// screen in portrait.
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
		this.setContentView(R.layout.settle_moeny);

		this.startLocationET = (EditText) this.findViewById(R.id.startLocationET);
		// The launching Intent must carry extras, since getExtras is used directly. A null or
		// empty amount leaves the field blank.
		String moneyVal = this.getIntent().getExtras().getString("moneyVal");
		if (moneyVal!=null && moneyVal.length()>0) {
			this.startLocationET.setText(moneyVal);
		}
		ok_btn = (TextView) this.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
		        Bundle bundle=new Bundle();
                // Returns the text exactly as typed, with no numeric check, so an empty field
                // sends back "".
                bundle.putString("moneyVal", startLocationET.getText().toString());
                Intent intent = new Intent();
				intent.putExtras(bundle);
				// The caller must check for result code 30 to pick up the amount.
				setResult(30, intent);
                finish();
			}
		});
		
		this.parentControl();

		TextView textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText("服务费金额");
		TextView back_btn = (TextView) this.findViewById(R.id.back_btn);
		// When present, the header back button is hidden, so the screen is left through OK or
		// cancel.
		if (back_btn != null) {
			back_btn.setVisibility(View.INVISIBLE);
		}
	
		TextView cancel_address_button = (TextView) findViewById(R.id.cancel_address_button);
		if(cancel_address_button != null){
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
	 * */
	private void parentControl() {
		// Highlights the second menu image (menu2_focus) and attaches the inherited click handlers
		// to all five menu images.
		getDensity();
		imageViewIndex = (ImageView) this.findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu1);
		imageViewType = (ImageView) this.findViewById(R.id.menu_brand_img);
		imageViewType.setOnClickListener(viewType);
		imageViewType.setImageResource(R.drawable.menu2_focus);
		imageViewShooping = (ImageView) this
				.findViewById(R.id.menu_shopping_cart_img);
		imageViewShooping.setOnClickListener(viewShooping);
		imageViewMyLetao = (ImageView) this
				.findViewById(R.id.menu_my_letao_img);
		imageViewMyLetao.setOnClickListener(viewMyLetao);
		imageViewMore = (ImageView) this.findViewById(R.id.menu_more_img);
		imageViewMore.setOnClickListener(viewMore);
	}
	private void getDensity() {
		// Copies the default display's density scale factor into density.
		DisplayMetrics dMetric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetric);
		this.density = dMetric.density;
	}
}
