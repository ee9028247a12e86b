/*
 * Lets the user enter an amount, prefilled from the "moneyVal" extra, and returns it to the
 * caller. The OK button allows at most two digits after the first dot and shows a centered toast
 * otherwise. Valid input is returned as result code 30 with the text under "moneyVal", then the
 * screen finishes. Back and cancel finish without setting a result. onResume finishes at once when
 * the inherited exit flag is set, clearing it first.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PayMoneyValUI extends CommonActivity {

	EditText startLocationET;

	TextView ok_btn;

	/**
	 * Clears exit before finishing, so the flag does not carry over to the next screen that reads
	 * it.
	 */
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
		setContentView(R.layout.pay_moeny_val);

		this.startLocationET = (EditText) this
				.findViewById(R.id.startLocationET);
		// The starting intent must carry extras. A missing or empty moneyVal leaves the field
		// blank.
		Bundle bundle2 = this.getIntent().getExtras();
		String moneyVal = bundle2.getString("moneyVal");
		if (moneyVal != null && moneyVal.length() > 0) {
			this.startLocationET.setText(moneyVal);
		}

		ok_btn = (TextView) this.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				String m = startLocationET.getText().toString();
				// Counts the characters after the first dot. For "12.345" the dot is at 2 and
				// "345" has 3 characters, so the toast shows and nothing is returned. "12.5" and
				// "12." pass.
				if (m.indexOf(".") > -1) {
					int pos = m.indexOf(".");
					String j = m.substring(pos + 1, m.length());
					if (j.length() > 2) {
						Toast toast = Toast.makeText(getApplicationContext(),
								"充值金额小数最多只能保留两位", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}

				Bundle bundle = new Bundle();
				// The raw field text is returned as is; only the decimal count was checked.
				bundle.putString("moneyVal", startLocationET.getText()
						.toString());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// Result code 30 is the value a caller's onActivityResult must match to read the
				// amount.
				setResult(30, intent);
				finish();
			}

		});
		TextView txt = (TextView) this.findViewById(R.id.tvHeaderTitle);
		txt.setText("充值金额");
		TextView back_btn = (TextView) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});


		TextView cancel_address_button = (TextView) this
				.findViewById(R.id.cancel_address_button);
		cancel_address_button.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		NorraNexApplication.getInstance().addActivity(this);
	}

	private float density = 0;

	private void getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

	}
}
