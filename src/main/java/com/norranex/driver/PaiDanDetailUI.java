/*
 * Loads a task on a worker thread and drives its service through two handlers and a clock. The
 * load fills plain fields, which loadingHandler copies into the views. The start and stop calls
 * each run on their own thread and post a code to serviceHandler. The started and serving flags
 * gate the buttons, the tick and the location listener. second, allDistance and the last fix are
 * the running totals, reset in startService and frozen by stopClockAndLocation before they are
 * sent.
 */
package com.norranex.driver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norranex.net.PaidanService;

import java.util.Map;

/**
 * 派单详情 (the task being served). It shows the task as its siblings do; 开始服务 records the
 * start, then a clock counts the seconds and each location fix adds its step to the distance;
 * 结束服务 records the time and distance, closes the task and opens the settlement.
 */
public class PaiDanDetailUI extends CommonActivity {
	private TextView statusTv;

	TextView stopBtn, startBtn;

	// 派单信息
	Long taskId;
	String start_addr;
	String mp;
	Integer sourceFlag;
	String end_addr;
	String addTime;
	String arrive_time;
	String status;
	TextView arriveTv, start_addrTv, endAddrTv, sourceTv, subscribeTv, mpTv;

	TextView timerTv;
	TextView allDistanceID;

	/** Seconds served so far. */
	int second = 0;
	/** Metres driven so far, the sum of the great-circle steps between fixes. */
	double allDistance = 0.0;
	/** The clock runs (between a recorded start and 结束服务). */
	boolean serving = false;
	/** The start is recorded, so 结束服务 may be sent (again, after a failure). */
	boolean started = false;
	/**
	 * The previous fix. While hasLastFix is false, the next fix only stores itself and adds no
	 * distance.
	 */
	double lastLatitude;
	double lastLongitude;
	boolean hasLastFix = false;

	/**
	 * Earth's equatorial radius in metres, the WGS-84 value.
	 */
	private final double EARTH_RADIUS = 6378137.0;

	/**
	 * Codes posted by the start and stop threads to serviceHandler.
	 */
	private static final int START_OK = 1;
	private static final int START_FAIL = 2;
	private static final int STOP_OK = 3;
	private static final int STOP_FAIL = 4;

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Runs on the main thread after the worker posts message 1. The literal text "null" is
	 * blanked before display; status "8" shows the task done and hides the buttons.
	 */
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					if ("null".equals(arrive_time)) {
						arrive_time = "";
					}
					// An empty value leaves the layout's text in place instead of clearing it.
					if (arrive_time != null && arrive_time.length() > 0) {
						arriveTv.setText(arrive_time);
					}
					if ("null".equals(start_addr)) {
						start_addr = "";
					}
					if (start_addr != null && start_addr.length() > 0) {
						start_addrTv.setText(start_addr);
					}
					// sourceFlag 1 or 2 reads as a phone booking, and any other positive value as
					// system dispatch. With no flag, a known start address also counts as system
					// dispatch; otherwise the view is left alone.
					if (sourceFlag != null && sourceFlag > 0) {
						if (sourceFlag == 1 || sourceFlag == 2) {
							sourceTv.setText("电话预约");
						} else {
							sourceTv.setText("系统派单");
						}
					} else if (start_addr != null && start_addr.length() > 0) {
						sourceTv.setText("系统派单");
					}
					// Forced to non-null here because the length check below has no null test.
					if (end_addr == null || "null".equals(end_addr)) {
						end_addr = "";
					}
					if (end_addr.length() > 0) {
						endAddrTv.setText(end_addr);
					}
					if (mp != null && mp.length() > 0) {
						mpTv.setText(mp);
					}
					if (addTime != null && addTime.length() > 0) {
						subscribeTv.setText(addTime);
					}
					// 8完成
					if ("8".equals(status)) {
						statusTv.setText("派单已完成");
						timerTv.setText("已完成");
						startBtn.setVisibility(View.GONE);
						stopBtn.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				// An error while filling the views is printed and leaves the remaining views
				// unfilled.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Main-thread side of the start and stop calls.
	 */
	Handler serviceHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_OK:
				startService();
				break;
			case START_FAIL:
				// Re-enabled so the user can try again; started is still false, so the tap is
				// accepted.
				startBtn.setEnabled(true);
				Toast.makeText(getApplicationContext(), "开始服务失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			case STOP_OK:
				// The stop is fully recorded, so the screen hands over to payment with the task id
				// and closes itself.
				Intent i = new Intent(PaiDanDetailUI.this, UPay4CashUI.class);
				i.putExtra("orderId", taskId.longValue());
				startActivity(i);
				finish();
				break;
			case STOP_FAIL:
				// The clock and location stay stopped, but started is still true. Another tap
				// therefore resends the same seconds and metres.
				stopBtn.setEnabled(true);
				Toast.makeText(getApplicationContext(), "结束服务失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** The clock: one second a tick while serving. */
	Handler clockHandler = new Handler();
	Runnable tick = new Runnable() {
		public void run() {
			// Once serving is false the runnable stops rescheduling itself, so the clock ends even
			// if one post is still queued.
			if (!serving) {
				return;
			}
			second++;
			showTime();
			// Reposts itself, so the count follows ticks of roughly one second rather than the
			// wall clock.
			clockHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paidan_detail);
		super.checkNetWork();
		textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText("派单详情");
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// getLong gives 0 when the "taskId" extra is absent.
		taskId = this.getIntent().getExtras().getLong("taskId");

		// The load runs while the views below are being found. loadingHandler cannot run before
		// onCreate returns, so the views are bound by then.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					updateCurrendData(taskId);
					// An exception in the load skips this post, and the views keep their layout
					// text.
					loadingHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		statusTv = (TextView) findViewById(R.id.statusTv);
		arriveTv = (TextView) findViewById(R.id.arriveTv);
		start_addrTv = (TextView) findViewById(R.id.start_addrTv);
		endAddrTv = (TextView) findViewById(R.id.endAddrTv);
		sourceTv = (TextView) findViewById(R.id.sourceTv);
		subscribeTv = (TextView) findViewById(R.id.subscribeTv);
		mpTv = (TextView) findViewById(R.id.mpTv);
		timerTv = (TextView) findViewById(R.id.timerTv);
		allDistanceID = (TextView) findViewById(R.id.allDistanceID);

		// 按钮
		startBtn = (TextView) findViewById(R.id.startBtn);
		stopBtn = (TextView) findViewById(R.id.stopBtn);
		// Hidden until the start is recorded; startService swaps the two buttons.
		stopBtn.setVisibility(View.GONE);

		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps once started. The button also stays disabled until the call
				// returns, so a second request is not sent meanwhile.
				if (started) {
					return;
				}
				startBtn.setEnabled(false);
				SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
				// 0 when no driver id has been saved.
				final Long driverId = userInfo.getLong("driverId", 0);
				new Thread() {
					public void run() {
						boolean ok = PaidanService.updatePaidanStartTime(taskId, driverId);
						serviceHandler.sendEmptyMessage(ok ? START_OK : START_FAIL);
					}
				}.start();
			}
		});

		stopBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!started) {
					return;
				}
				stopBtn.setEnabled(false);
				// Stopped before the call so the seconds and metres sent are final and cannot grow
				// while the request runs.
				stopClockAndLocation();
				final int sec = second;
				final double distance = allDistance;
				new Thread() {
					public void run() {
						// The status update is sent only after the time call succeeds; false from
						// either one posts STOP_FAIL.
						boolean ok = PaidanService.updatePaidanTime(taskId, sec, distance)
								&& PaidanService.updatePaidanStatus(taskId);
						serviceHandler.sendEmptyMessage(ok ? STOP_OK : STOP_FAIL);
					}
				}.start();
			}
		});

		NorraNexApplication.getInstance().addActivity(this);
	}

	/**
	 * The start is recorded: the clock starts at 0 and the location fixes are followed.
	 */
	private void startService() {
		// started stays true from here on, so this screen never records the start twice.
		started = true;
		serving = true;
		second = 0;
		allDistance = 0.0;
		hasLastFix = false;
		startBtn.setVisibility(View.GONE);
		stopBtn.setVisibility(View.VISIBLE);
		stopBtn.setEnabled(true);
		statusTv.setText("服务中");
		showTime();
		showDistance();
		// The first tick comes one second after the start, by which time the display already reads
		// 00:00:00.
		clockHandler.postDelayed(tick, 1000);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000); // 1秒间隔
		option.disableCache(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void stopClockAndLocation() {
		serving = false;
		clockHandler.removeCallbacks(tick);
		// The client is null before the start and after a stop, so a second call, as from
		// onDestroy after a stop, only clears the clock.
		if (mLocClient != null) {
			mLocClient.stop();
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient = null;
		}
	}

	/** Shows the seconds served as hh:mm:ss. */
	private void showTime() {
		// For example, 3725 seconds gives 1, 2 and 5, shown as 01:02:05; past 99 hours the hour
		// field simply grows wider.
		int h = second / 3600;
		int m = (second % 3600) / 60;
		int s = second % 60;
		timerTv.setText(String.format("%02d:%02d:%02d", h, m, s));
	}

	/** Shows the distance in whole metres. */
	private void showDistance() {
		// Math.round returns a long, so 1234.6 metres shows as 1235米.
		allDistanceID.setText(Math.round(allDistance) + "米");
	}

	private double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * The great-circle distance in metres between two points (haversine).
	 */
	public double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		// The latitude and longitude differences in radians, used by the haversine terms below.
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// The central angle times the radius; for example, 0.001 degrees of latitude comes to
		// about 111.3 metres.
		return s * EARTH_RADIUS;
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes that arrive before the start or after a stop are dropped.
			if (location == null || !serving) {
				return;
			}
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			// The first fix after the start only seeds the last point; distance counts from the
			// second fix onward.
			if (hasLastFix) {
				allDistance += getDistance(lastLatitude, lastLongitude, latitude, longitude);
				showDistance();
			}
			lastLatitude = latitude;
			lastLongitude = longitude;
			hasLastFix = true;
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the tick and the location client so neither runs on after the screen is gone.
		stopClockAndLocation();
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread, as in the siblings. A value of an unexpected type throws and no
	 * message is posted.
	 */
	private void updateCurrendData(Long taskId) {
		// A key missing from the map leaves its field null, which loadingHandler checks for.
		Map<String, Object> m = PaidanService.loadMyTaskDetail(taskId);
		start_addr = (String) m.get("start_addr");
		mp = (String) m.get("mp");
		sourceFlag = (Integer) m.get("sourceFlag");
		end_addr = (String) m.get("end_addr");
		addTime = (String) m.get("add_time");
		arrive_time = (String) m.get("arrive_time");
		status = (String) m.get("status");
	}
}
