/*
 * Shows one driver's profile fetched by id. onCreate binds the views and starts a thread that asks
 * CarService for the driver named by the "driverId" extra. The thread stores the result in the
 * driver field and posts 1 or 2 to loadingHandler. On 1, showDriver fills the views on the main
 * thread. The driver field is read only after that post, so showDriver always sees a non-null
 * driver.
 */
package com.norranex.driver;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.CarService;
import com.norranex.po.Driver;
import com.norranex.tools.AsyncImageLoader;

/**
 * One nearby driver's card: name, native place, years driving, trips, star, status, avatar.
 */
public class DriverDetailUI extends CommonActivity {

	long driverId;
	Driver driver;

	TextView driverNameTv, nativePlaceTv, workYearTv, driveCntTv, starTv, statusTv;
	ImageView driverLogo;
	private AsyncImageLoader asyncImageLoader;

	/**
	 * what 1: the card arrived; what 2: it could not be had.
	 */
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showDriver();
			} else {
				Toast.makeText(getApplicationContext(), "司机信息获取失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.driver_detail);

		textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText("司机详情");
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		driverNameTv = (TextView) findViewById(R.id.driverNameTv);
		nativePlaceTv = (TextView) findViewById(R.id.nativePlace);
		workYearTv = (TextView) findViewById(R.id.work_year);
		driveCntTv = (TextView) findViewById(R.id.driveCntTv);
		starTv = (TextView) findViewById(R.id.starTv);
		statusTv = (TextView) findViewById(R.id.statusTv);
		driverLogo = (ImageView) findViewById(R.id.driverLogo);
		asyncImageLoader = new AsyncImageLoader(this);

		// A missing extra gives id 0, which is passed to the lookup unchanged.
		driverId = getIntent().getLongExtra("driverId", 0);
		new Thread() {
			public void run() {
				CarService dao = new CarService();
				driver = dao.findDriverDetail(driverId);
				loadingHandler.sendEmptyMessage(driver != null ? 1 : 2);
			}
		}.start();

		NorraNexApplication.getInstance().addActivity(this);
	}

	private void showDriver() {
		driverNameTv.setText(driver.getTruename());
		nativePlaceTv.setText(driver.getNativePlace());
		// Number fields get a unit suffix: a work year of 5 shows as "5年", and 120 trips as
		// "120次".
		workYearTv.setText(driver.getWorkYear() + "年");
		driveCntTv.setText(driver.getDriveCnt() + "次");

		// Only stars 1 to 5 set a background; any other value keeps the layout's own.
		int star = driver.getStar();
		if (star == 1)
			starTv.setBackgroundResource(R.drawable.star1);
		if (star == 2)
			starTv.setBackgroundResource(R.drawable.star2);
		if (star == 3)
			starTv.setBackgroundResource(R.drawable.star3);
		if (star == 4)
			starTv.setBackgroundResource(R.drawable.star4);
		if (star == 5)
			starTv.setBackgroundResource(R.drawable.star5);

		// Only statuses 1 and 2 change the text and colour; other values leave the layout's text
		// as it was.
		if (driver.getStatus() == 1) {
			statusTv.setText("空闲");
			statusTv.setTextColor(getResources().getColorStateList(android.R.color.holo_green_light));
		}
		if (driver.getStatus() == 2) {
			statusTv.setText("忙");
			statusTv.setTextColor(getResources().getColorStateList(android.R.color.holo_red_light));
		}

		// CarService gives the avatar as a full address.
		String avatar = driver.getAvatar();
		if (avatar != null && avatar.length() > 0) {
			// A non-null return is shown at once below. The callback sets the same view when the
			// image arrives later.
			Drawable cached = asyncImageLoader.loadDrawable(avatar,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							driverLogo.setImageDrawable(imageDrawable);
						}
					});
			if (cached != null) {
				driverLogo.setImageDrawable(cached);
			}
		}
	}
}
