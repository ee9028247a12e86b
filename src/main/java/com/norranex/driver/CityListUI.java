/*
 * Lets the driver pick a city and returns it to the caller. onCreate starts a thread that fetches
 * cities through CityService, stores them in cityList and sends message 1. cityHandler then fills
 * the table with a prompt row followed by one indented row per city. Tapping a city sets result
 * code 99 with the city's id and name and closes the screen.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import com.norranex.net.CityService;
import com.norranex.po.City;

import java.util.ArrayList;
import java.util.List;

public class CityListUI extends CommonActivity {

	private class CustomClickListener implements UITableView.ClickListener {
		public void onClick(int index) {
			// the first row is the prompt, not a city
			int j = index - 1;
			if (j < 0) {
				return;
			}
			Bundle bundle = new Bundle();
			City po = cityList.get(j);
			bundle.putLong("cityId", po.getCity_id());
			bundle.putString("cityName", po.getCity_name());
			Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(99, intent);
            CityListUI.this.finish();
		}
	}

	UITableView tableView;
	TextView back2;
	List<City> cityList = new ArrayList<City>();

	Handler cityHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (msg.what == 1) {
					CustomClickListener listener = new CustomClickListener();
					tableView.setClickListener(listener);

					tableView.addBasicItem("请点击选择城市");
					for (City po : cityList) {
						tableView.addBasicItem("    "+po.getCity_name());
					}
					tableView.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	protected void onResume() {
		// exit is CommonActivity's static flag; when it is set, this screen clears it and closes
		// as soon as it resumes.
		if (exit) {
			exit = false;
			finish();
		}
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);
		tableView = (UITableView) findViewById(R.id.tableView);
		back2 = (TextView) this.findViewById(R.id.back_btn);
		back2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CityListUI.this.finish();
			}
		});
		new Thread() {
			public void run() {
				CityService s = new CityService();
				List<City> t = s.findCityList();
				// The list is filled before message 1 is sent, so the handler sees every city when
				// it builds the rows.
				cityList.addAll(t);
				cityHandler.sendEmptyMessage(1);
			}
		}.start();
		NorraNexApplication.getInstance().addActivity(CityListUI.this);
	}
}
