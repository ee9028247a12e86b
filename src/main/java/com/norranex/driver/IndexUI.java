/*
 * Runs the driver's home screen: a map showing the driver's own position, three status buttons
 * (idle, in service, off work) and a welcome line built from stored login data. onCreate checks
 * the account on a worker thread, and balanceStatusHandler either warns with a dialog or, for code
 * 8, calls sendPosTimer to upload the position on a repeating Timer. Each location fix fills the
 * shared locData, posts the position at once, saves it to the "loc" preferences and dismisses the
 * startup progress dialog. MyTimerTask later rereads locData. Status buttons and the back key post
 * a status code on a background thread.
 */
package com.norranex.driver;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.search.MKSearch;
import com.norranex.net.ChangeStatusService;
import com.norranex.net.DriverService;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class IndexUI extends CommonActivity {
	public List<String> urls;
	
	public HashMap<String,Bitmap> imagesCache = new HashMap<String,Bitmap>();

	/**
	 * Index of the indicator dot that is currently highlighted inside gallery_point_linear;
	 * changePointView reads it as the old dot and then replaces it.
	 */
	private int positon = 0;
	
	public boolean timeFlag = true;
	
	int gallerypisition = 0;
	
	private int BOYSHOES = 0;
	
	private int GIRLSHOES = 1;
	
	private int MORESHOES = 2;

	Intent intent;
	
	Uri uri;
	
	/**
	 * Filled by getDensity, which parentControl calls during onCreate.
	 */
	private float density = 0.0f;
	
	public Bundle bundle;
	
	public static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";
    public static final String TAG = "BaiduMapGeocodeActivity";
    
    /**
     * Last account-check reply. The worker thread writes it and balanceStatusHandler reads it on
     * the main thread once message 1 arrives, so the handler sees whatever the check stored,
     * including null after a failure.
     */
    JSONObject jo;
    
    private SharedPreferences sharedPrefs;
    
    /**
     * Upload interval in minutes, taken from the account-check reply; while it is 0 or less,
     * sendPosTimer falls back to one minute.
     */
    private int DRIVER_PERIOD = 0;
    
    LocationClient mLocClient;
    
    
    /**
     * MapView 是地图主控件
     */
    static MapView mMapView = null;
    
    //时间任务
    private Timer mTimer;
    /**
     * The task currently scheduled on mTimer; sendPosTimer cancels it before scheduling a fresh
     * one, so repeated calls leave a single active upload task.
     */
    private MyTimerTask mTimerTask;
    
    
    private Context mContext;
    
    /**
     * Runs on the main thread and acts on the "code" in jo: 77 and 2 show warning dialogs, 8
     * starts the periodic upload, and other codes do nothing. If jo is null, getInt throws, the
     * catch below logs it, and no dialog appears.
     */
    Handler balanceStatusHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			int code = 0;
			try {
				if(what == 1){
					code = jo.getInt("code");
					if(code == 77){
						AlertDialog.Builder alert = new AlertDialog.Builder(IndexUI.this);
						alert.setTitle("友情提醒").setMessage("您的账户已经被冻结，清马上联系道宽客服!").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										
									}
								});
						AlertDialog dialog =alert.create();
						dialog.show();
					}else if(code == 2){
						AlertDialog.Builder alert = new AlertDialog.Builder(IndexUI.this);
						alert.setTitle("友情提醒").setMessage("您的账户余额不足，司机账号已冻结，建议您尽快充值!").setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										
									}
								});
						AlertDialog dialog =alert.create();
						dialog.show();
					}else if(code == 8){
						// Only code 8 starts the scheduled upload; for any other code, positions
						// are still posted by the location listener on each fix.
						sendPosTimer();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	Handler setDeviceTokenHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
   
	int sec = 0;

	Handler statusHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
	/**
	 * Receives message 1 after status 3 has been posted, both from the back-key dialog and from
	 * the off-work button, and then exits the application.
	 */
	Handler offWorkStatusHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if(what == 1){
				NorraNexApplication.getInstance().exit();
			}
		}
	};

    private BMapManager mMapManager = null;
    
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	
    ProgressDialog progressDialog = null;
    private MKSearch mMKSearch = null;
    private MapController mMapController = null;
    int flag = 0;
    
    public MKMapViewListener mMapListener = null;
    FrameLayout mMapViewContainer = null;
    MyLocationOverlay myLocationOverlay = null;
    LocationData locData = null;
    
    public MyLocationListenner myListener = new MyLocationListenner();
    
	public NotifyLister mNotifyer = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key opens the exit dialog; confirming posts status 3 on a background
		// thread and then exits through offWorkStatusHandler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("道宽代驾").setMessage("是否退出道宽代驾司机端？").setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
							
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
						// Falls back to 0 when no driver id has been stored.
						final Long driverId = userInfo.getLong("driverId", 0);
						new Thread() {
							public void run() {
								ChangeStatusService s = new ChangeStatusService();
								s.updateFn(driverId, 3);
								offWorkStatusHandler.sendEmptyMessage(1);
							}
						}.start();
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).show();
		}
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * Moves the highlight from the dot at positon to the dot at cur. For example, with positon 0
	 * and cur 2, child 0 gets feature_point, child 2 gets feature_point_cur, and positon becomes
	 * 2. If either child is missing, it returns early and positon is left as it was.
	 */
	public void changePointView(int cur) {
		
		LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
		View view = pointLinear.getChildAt(positon);
		View curView = pointLinear.getChildAt(cur);
		if(view == null || curView == null){
			return;
		}
		ImageView pointView = (ImageView) view;
		ImageView curPointView = (ImageView) curView;
		pointView.setBackgroundResource(R.drawable.feature_point);
		curPointView.setBackgroundResource(R.drawable.feature_point_cur);

		positon = cur;

	}
	
	/**
	 * Called from a worker thread because it does network I/O. On any failure it returns null. A
	 * reply without DRIVER_PERIOD keeps its previous value.
	 */
	public JSONObject checkBalanceStatusFn(Long driverId){
		try {
			DriverService dao = new DriverService();
			// Also stores the reply in the field jo. A null reply makes the optInt call throw; the
			// catch then returns null.
			jo = dao.checkBalanceStatusFn(driverId);
			
			DRIVER_PERIOD = jo.optInt("DRIVER_PERIOD", DRIVER_PERIOD);
			
			return jo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		flag = 1;
		super.checkNetWork();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.index_ui);

		SharedPreferences sharedPreferences = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		final Long driverId = sharedPreferences.getLong("driverId", 0);
		// Passing true makes the timer thread a daemon. The timer is created before the
		// account-check thread starts, so sendPosTimer finds it non-null when code 8 arrives.
		mTimer = new Timer(true);
		
		/**
		 * 检查账户状态
		 */
		new Thread(){
			public void run() {
				jo = checkBalanceStatusFn(driverId);
				// Message 1 is sent even when the check failed, so the handler always runs once
				// per onCreate.
				balanceStatusHandler.sendEmptyMessage(1);
			}
		}.start();
		
		TextView more_paidan = (TextView) this.findViewById(R.id.more_paidan);
		more_paidan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(IndexUI.this, PaiDanListUI.class);
				startActivity(intent);
			}});
		
		
		// Must run before the next line, because it assigns imageViewIndex.
		parentControl();
		imageViewIndex.setImageResource(R.drawable.menu_home_pressed);
		
		// These three calls attach the confirm dialogs to the idle, in-service and off-work
		// buttons.
		idleFn();
		
		onServiceFn();
		
		offWorkFn();
		
		
		SharedPreferences userInfo = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		String u = userInfo.getString("u", "");
		// When no "u" value is stored, LoginUI is started with the extra flag "IUI"; setup of this
		// screen continues anyway.
		if (u == null || u.length() == 0 || u == "") {
			Log.e("IUI", "IUI.....  null");
			Intent intent = new Intent();
			intent.setClass(this, LoginUI.class);
			// 将参数传入下个activity
			intent.putExtra("flag", "IUI");
			startActivity(intent);
		}
		
		
		String truename = userInfo.getString("truename", "");
		String job_number = userInfo.getString("job_number","");
		TextView wel = (TextView)findViewById(R.id.wel);
		// With truename "A" and job_number "12", the line reads "您好，A！工号:12"; missing values come
		// out as empty strings.
		String welStr = "您好，"+truename + "！工号:" + job_number;
		
		wel.setText(welStr);
		
		// Not cancelable by the user; it stays up until onReceiveLocation dismisses it on a fix.
		progressDialog = ProgressDialog.show(this, "在获取您的位置信息...", "请稍后...",
				true, false);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.setVisibility(View.INVISIBLE);
		mMapController = mMapView.getController();
		
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
		// 50000 ms means a fix every 50 seconds. Each fix posts its own position, separately from
		// the timer-driven upload.
		option.setScanSpan(50000); // 50秒间隔
		option.disableCache(true);// 禁止启用缓存定位
		mLocClient.setLocOption(option);
		mLocClient.start();//只启动1次
		
		mMapView.getController().setZoom(16);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(true);
				
		mMapListener = new MKMapViewListener() {
			@Override
			public void onMapMoveFinish() {
			}
			/**
			 * 底图poi点击事件
			 * 设置过： mMapController.enableClick(true); 时，
			 * 此回调才能被触发
			 *
			 */
			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				if (mapPoiInfo != null){
					String strText = mapPoiInfo.strText;
				}
			}
			@Override
			public void onGetCurrentMap(Bitmap b) {
			}
			@Override
			public void onMapAnimationFinish() {
			}
		};
					
		/**
		 * 注册地图事件监听器
		 */
		mMapView.regMapViewListener(NorraNexApplication.getInstance().mBMapManager, mMapListener);

		/**
		 * MyLocationOverlay是BaiduMap开发包提供的自定义 Overlay图层，
		 *可实现定位过程传感器的实时结果更新（方向和位置）。 使用方法：
		 *1、 创建LocationData对象，并设置创建MyLocationOverlay对象 2、
		 *创建LocOverlay对象，并缓存做自定义图层更新的参数信息。 3、
		 *BaiduMap开发包SDK，提供了相关事件接口，在事件中可实时获取传感器结果，更新自己的LocationData。
		 *4、 更新LocationData到显示地图中
		 */
		
		myLocationOverlay = new MyLocationOverlay(mMapView);
		/**
		 * 创建自定义的LocationData对象方便更新位置更新
		 */
		locData = new LocationData();
		myLocationOverlay.setData(locData);
		mMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass(); // 使能指南针功能
		mMapView.refresh(); // 刷新地图

		
		NorraNexApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Converts DRIVER_PERIOD minutes to milliseconds, for example 5 gives 5 * 1000 * 60 = 300000
	 * ms. The new task runs immediately (delay 0) and then repeats at that period. If mTimer is
	 * null, nothing is scheduled.
	 */
	public void sendPosTimer(){
		if(mTimer != null){
			if(mTimerTask != null){
				//将原任务从队列中移除
				mTimerTask.cancel();
			}
			int period = 60000;//默认1分钟，接口配置了则按配置的分钟数
			if(DRIVER_PERIOD>0){
				period = DRIVER_PERIOD * 1000 * 60;
			}
			mTimerTask = new MyTimerTask();
			mTimer.schedule(mTimerTask, 0, period);//每次需要新建一个Task,否则会出错
		}
	}
	
	/**
	 * Looks up the menu images and the list view into fields inherited from the superclass, and
	 * attaches the inherited click listeners to them.
	 */
	private void parentControl(){
		getDensity();
		imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
				
		imageViewType = (ImageView) findViewById(R.id.menu_brand_img);
		imageViewType.setOnClickListener(viewType);
		
		imageViewShooping = (ImageView) findViewById(R.id.menu_shopping_cart_img);
		imageViewShooping.setOnClickListener(viewShooping);
				
		imageViewMyLetao = (ImageView) findViewById(R.id.menu_my_letao_img);
		imageViewMyLetao.setOnClickListener(viewMyLetao);
		
		imageViewMore = (ImageView) findViewById(R.id.menu_more_img);
		imageViewMore.setOnClickListener(viewMore);
		listViewAll = (ListView) findViewById(android.R.id.list);
	}
	
	private void getDensity(){
		DisplayMetrics displayMetrics = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);  
		density = displayMetrics.density;
	}
	
	
	/**
	 * Confirming "start service" restyles the buttons so only the in-service one shows its active
	 * image, then posts status 2 on a background thread. Together with idleFn (status 1) and
	 * offWorkFn (status 3), these are the codes sent to updateFn.
	 */
	private void onServiceFn(){
		final TextView busyImg = (TextView) findViewById(R.id.busyImg);
		final TextView idleImg = (TextView) findViewById(R.id.idleImg);
		final TextView off_work_img = (TextView) findViewById(R.id.off_work_img);
		final ColorStateList black = getResources()
				.getColorStateList(R.color.black);
		busyImg.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(IndexUI.this);
				alert.setTitle("确认").setMessage("您确认开始服务吗?").setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								idleImg.setBackgroundResource(R.drawable.normal);
								idleImg.setText("空闲");
								idleImg.setGravity(Gravity.CENTER);
								idleImg.setTextColor(black);
								busyImg.setBackgroundResource(R.drawable.fuwuzhong);
								busyImg.setText("");
								off_work_img
										.setBackgroundResource(R.drawable.normal);
								off_work_img.setText("下班");
								off_work_img
										.setGravity(Gravity.CENTER);
								off_work_img.setTextColor(black);
								
								// 通知服务，状态更改为 服务中
								
								SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
								final Long driverId = userInfo.getLong("driverId", 0);
								Log.e("司机ID", "driverId=" + driverId);
								new Thread() {
									public void run() {
										ChangeStatusService s = new ChangeStatusService();
										s.updateFn(driverId, 2);
										statusHandler.sendEmptyMessage(2);
									}
								}.start();
								
								
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = alert.create();
				dialog.show();
			}
		});
	}
	
	/**
	 * Confirming idle makes the idle button the only active one and posts status 1.
	 */
	private void idleFn(){
		final TextView busyImg = (TextView) findViewById(R.id.busyImg);
		final TextView idleImg = (TextView) findViewById(R.id.idleImg);
		final TextView off_work_img = (TextView) findViewById(R.id.off_work_img);
		final ColorStateList black = getResources()
				.getColorStateList(R.color.black);
		idleImg.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(IndexUI.this);
				alert.setTitle("确认").setMessage("您确认自己空闲吗?").setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								idleImg.setBackgroundResource(R.drawable.kongxian);
								idleImg.setText("");
								busyImg.setBackgroundResource(R.drawable.normal);
								busyImg.setText("服务中");
								busyImg.setTextColor(black);
								off_work_img
										.setBackgroundResource(R.drawable.normal);
								off_work_img.setText("下班");
								off_work_img.setTextColor(black);

								SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
								final Long driverId = userInfo.getLong("driverId", 0);
								new Thread() {
									public void run() {
										ChangeStatusService s = new ChangeStatusService();
										s.updateFn(driverId, 1);
										statusHandler.sendEmptyMessage(1);
									}
								}.start();
								
								
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = alert.create();
				dialog.show();
			}
		});
	}
	
    
	/**
	 * Confirming off work makes the off-work button the only active one, posts status 3 and then
	 * exits through offWorkStatusHandler.
	 */
	private void offWorkFn(){
		final TextView busyImg = (TextView) findViewById(R.id.busyImg);
		final TextView idleImg = (TextView) findViewById(R.id.idleImg);
		final TextView off_work_img = (TextView) findViewById(R.id.off_work_img);
		final ColorStateList black = getResources()
				.getColorStateList(R.color.black);
		off_work_img.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				AlertDialog.Builder alert = new AlertDialog.Builder(IndexUI.this);
				alert.setTitle("确认").setMessage("您确认下班吗?").setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								idleImg.setBackgroundResource(R.drawable.normal);
								idleImg.setText("空闲");
								idleImg.setGravity(Gravity.CENTER);
								idleImg.setTextColor(black);
								busyImg.setBackgroundResource(R.drawable.normal);
								busyImg.setText("服务中");
								busyImg.setTextColor(black);
								off_work_img
										.setBackgroundResource(R.drawable.xiaban);
								off_work_img.setText("");
								
								SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
								final Long driverId = userInfo.getLong("driverId", 0);
								
								new Thread() {
									public void run() {
										ChangeStatusService s = new ChangeStatusService();
										s.updateFn(driverId, 3);
										offWorkStatusHandler.sendEmptyMessage(1);
									}
								}.start();

							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dialog = alert.create();
				dialog.show();
			}
		});
	}
	
    @Override
    protected void onPause() {
        // Forwards the lifecycle event to the map view before the superclass call.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	// Teardown order: cancel the timer, which also drops the pending upload task; stop and
    	// unregister the location client; destroy the map view; then destroy the application-wide
    	// map manager and set it to null so its absence is visible elsewhere.
    	super.onDestroy();
    	// The position upload ends with the screen.
    	mTimer.cancel();
    	// 退出时销毁定位
    	if (mLocClient != null){
    		mLocClient.stop();
        	mLocClient.unRegisterLocationListener(myListener);
    	}
        mMapView.destroy();
        NorraNexApplication app = (NorraNexApplication)this.getApplication();
        if (app.mBMapManager != null) {
        	try {
        		app.mBMapManager.destroy();
        		app.mBMapManager = null;
        	} catch(Exception e) {
        		e.printStackTrace();
        	}
        }
    }
	    
	/**
	 * Runs on the Timer's daemon thread. It sends the coordinates locData last received, and
	 * nothing before the first fix.
	 */
	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
			// A real position at exactly longitude 0 and latitude 0 would also be skipped.
			if (locData.longitude == 0 && locData.latitude == 0) {
				return;
			}
			DriverService driverService = new DriverService();
			SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
			// Reads the stored "u" value on every run, so a changed login is picked up without
			// rescheduling.
			String mp = userInfo.getString("u", "");
			Log.e("定时发送司机位置信息-------------------------", "MyTimerTask.changePos");
			driverService.changePos(mp, locData.longitude, locData.latitude);
		}
	}
	
	/**
	 * For each non-null fix: updates locData and the overlay, posts the position on a new thread,
	 * dismisses the progress dialog, and saves the coordinates as decimal strings in the "loc"
	 * preferences.
	 */
	public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null)
                return ;
            
            // Copied into final locals so the upload thread sends this fix's values, even if
            // locData is overwritten by a later fix first.
            final double longitude = location.getLongitude();
            final double latitude = location.getLatitude();
            locData.latitude = location.getLatitude();
            Log.e("IndexUI.经纬度", locData.latitude+"");
            locData.longitude = location.getLongitude();
            Log.e("IndexUI.经纬度", locData.longitude+"");
            // 如果不显示定位精度圈， 将accuracy赋值为0即可
            locData.accuracy = location.getRadius();
            // 可更新图标方向
            locData.direction = location.getDerect();
            // 更新定位数据
            myLocationOverlay.setData(locData);
            
            SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
			final String mp = userInfo.getString("u", "");
            new Thread() {
				public void run() {
					DriverService driverService = new DriverService();
		            driverService.changePos(mp, longitude, latitude);
				}
			}.start();
            
            progressDialog.dismiss();
            
            
            //保存用户当前定位信息
    		SharedPreferences loc = IndexUI.this.getSharedPreferences("loc", MODE_PRIVATE);
    		Editor editor = loc.edit();
    		editor.putString("longitude", location.getLongitude()+"");
    		editor.putString("latitude", location.getLatitude()+"");
    		// commit writes synchronously on the callback's thread, so the saved location is
    		// updated before the method returns.
    		editor.commit();
        }
        public void onReceivePoi(BDLocation poiLocation) {
            if (poiLocation == null){
                return ;
            }
        }
    }
	
	/**
     * 位置提醒监听器
     */
    public class NotifyLister extends BDNotifyListener{
    	public void onNotify(BDLocation mlocation, float distance){
    	
    	}
    }
	
	/**
	 * Every position, including those past MORESHOES, starts the same intent field.
	 */
	class listViewLitongOnclickListener implements
			android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> list, View view, int position,
				long id) {
			if (position == BOYSHOES) {
				startActivity(intent);
			} else if (position == GIRLSHOES) {
				startActivity(intent);
			} else if (position == MORESHOES) {
				startActivity(intent);
			} else {
				startActivity(intent);
			}
		}
		
	}
}
