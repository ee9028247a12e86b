/*
 * Map screen reached from the bottom bar's third icon. onCreate reads the last saved position from
 * the "loc" preferences and centres the map there at zoom 16. It makes the list tab open
 * NearByDriverUI with the same coordinates, and wires the shared bottom bar with the third icon
 * highlighted. The map view's onResume, onPause and destroy are forwarded from the matching
 * activity callbacks, so the map follows the screen's lifecycle.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * The map screen (bottom bar 3rd icon): a map centred on the last position IndexUI saved under
 * "loc", and the same two tabs as NearByDriverUI: the map (this screen) and the list of nearby
 * drivers.
 */
public class MapUI extends CommonActivity {

	MapView mMapView = null;

	double longitude;
	double latitude;

	TextView mapTab;
	TextView listTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// IndexUI saves the last fix as strings; nothing saved yet reads as 0.
		SharedPreferences loc = getSharedPreferences("loc", MODE_PRIVATE);
		try {
			// A stored value that is not a number throws and is caught. A value parsed before the
			// failure is kept, and anything not parsed stays 0.
			longitude = Double.parseDouble(loc.getString("longitude", "0"));
			latitude = Double.parseDouble(loc.getString("latitude", "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		mapTab = (TextView) findViewById(R.id.tab_1);
		listTab = (TextView) findViewById(R.id.tab_2);
		// The map tab is the current one.
		mapTab.setBackgroundResource(R.drawable.ditu_focus);
		listTab.setBackgroundResource(R.drawable.liebiao);
		listTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MapUI.this, NearByDriverUI.class);
				// Passed as doubles, so the list screen gets the same point the map is centred on.
				i.putExtra("longitude", longitude);
				i.putExtra("latitude", latitude);
				startActivity(i);
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.getController().setZoom(16);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
		// GeoPoint takes integer microdegrees, so latitude 31.2 becomes 31200000. With nothing
		// saved, the centre is 0,0.
		mMapView.getController().setCenter(
				new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6)));

		parentControl();
		NorraNexApplication.getInstance().addActivity(this);
	}

	/**
	 * 底部菜单: the third icon is this screen.
	 */
	private void parentControl() {
		// The click listeners and image fields are inherited; only which icon uses its focus image
		// differs from screen to screen.
		imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu1);

		imageViewType = (ImageView) findViewById(R.id.menu_brand_img);
		imageViewType.setOnClickListener(viewType);
		imageViewType.setImageResource(R.drawable.menu2);

		imageViewShooping = (ImageView) findViewById(R.id.menu_shopping_cart_img);
		imageViewShooping.setOnClickListener(viewShooping);
		imageViewShooping.setImageResource(R.drawable.menu3_focus);

		imageViewMyLetao = (ImageView) findViewById(R.id.menu_my_letao_img);
		imageViewMyLetao.setOnClickListener(viewMyLetao);
		imageViewMyLetao.setImageResource(R.drawable.menu4);

		imageViewMore = (ImageView) findViewById(R.id.menu_more_img);
		imageViewMore.setOnClickListener(viewMore);
		imageViewMore.setImageResource(R.drawable.menu5);
	}

	@Override
	protected void onResume() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Forwarded so the map view resumes along with the screen; onPause and onDestroy mirror
		// this below.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
}
