/*
 * Shows drivers near a location passed in the launching intent as a pull-to-refresh list, under a
 * two-tab header and above a bottom menu bar. onCreate builds the tabs and the list. Then
 * loadData, onRefresh and onMore each query CarService for page 0 near the stored coordinates on a
 * new background thread and post the result to mUIHandler. That handler, on the main thread, swaps
 * the result into the list that CustomAdapter reads and tells both the adapter and PullDownView
 * that loading finished. CustomAdapter turns each Driver into a row, buckets its distance and
 * loads its avatar asynchronously; tapping a row opens DriverDetailUI with that driver's id.
 */
package com.norranex.driver;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.driver.PullDownView.OnPullDownListener;
import com.norranex.net.CarService;
import com.norranex.po.Driver;
import com.norranex.tools.AsyncImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NearByDriverUI extends CommonActivity implements OnPullDownListener,
		OnItemClickListener {

	/**
	 * Shared with CustomAdapter, which keeps this same instance; mUIHandler refills it in place
	 * with clear and addAll, so assigning a new list to this field would leave the adapter showing
	 * the old one.
	 */
	List<Driver> list = new ArrayList<Driver>();
	private CustomAdapter mAdapter;
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Search coordinates, read once from the launching intent's extras in onCreate and used by
	 * every fetch.
	 */
	double longitude;
	double latitude;
	/**
	 * Message codes for mUIHandler; each one picks which PullDownView notification follows the
	 * adapter update. The initial load uses code 7 instead, which the handler treats as the final
	 * page.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;
	private static final int WHAT_DID_REFRESH = 2;
	private PullToRefreshListView listView;
	private CustomAdapter adapter;
	private final int idEdit = 0x01;
	private final int idDelete = 0x02;
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingHandler.removeMessages(1);
				listView.onRefreshComplete();
				break;
			}
		};
	};

	private TabHost tabHost;

	@Override
	protected void onResume() {
		// Locks the screen to portrait on each resume, calling setRequestedOrientation only when
		// it is not portrait already.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	/**
	 * Green and red text colours for the 空闲 and 忙 status values in CustomAdapter rows; onCreate
	 * sets them before any row is drawn.
	 */
	ColorStateList cs = null;
	ColorStateList redCs = null;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nearby_driver);

		// getExtras is dereferenced directly, so the intent that starts this screen must carry
		// extras; a missing key yields 0.0.
		longitude = this.getIntent().getExtras().getDouble("longitude");
		latitude = this.getIntent().getExtras().getDouble("latitude");

		cs = getResources().getColorStateList(android.R.color.holo_green_light);
		redCs = getResources().getColorStateList(
				android.R.color.holo_red_light);

		tabHost = (TabHost) findViewById(R.id.customer_tabhost);
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("tab_1").setIndicator("")
				.setContent(R.id.tab_1));
		tabHost.addTab(tabHost.newTabSpec("tab_2").setIndicator("")
				.setContent(R.id.tab_2));

		updateTabStyle(tabHost);
		// Selecting tab_1 opens MapUI as a separate activity; in both cases the tabs are restyled
		// afterwards.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if ("tab_1".equals(tabId)) {
					startActivity(new Intent(getApplicationContext(),
							MapUI.class));
				}

				updateTabStyle(tabHost);
			}
		});

		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		// Pull-down gestures on this view call back into onRefresh and onMore here.
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		// The adapter gets the same list object that mUIHandler refills, so notifyDataSetChanged
		// alone makes new drivers visible.
		mAdapter = new CustomAdapter(this, list);
		mListView.setAdapter(mAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);

		// Starts the first fetch; its result comes back to mUIHandler as message 7.
		loadData();

		parentControl();
		NorraNexApplication.getInstance().addActivity(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The ids given here are matched in onContextItemSelected below, where each choice only
		// shows a toast.
		menu.add(0, idEdit, 0, "修改");
		menu.add(0, idDelete, 0, "删除");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case idEdit:
			Toast.makeText(this, "修改 " + adapter.getItem(info.position - 1),
					Toast.LENGTH_SHORT).show();
			break;
		case idDelete:
			Toast.makeText(this, " 删除" + adapter.getItem(info.position - 1),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * Selects tab 0 each time it runs, so the first tab always gets the current style (liebiao
	 * background, black text) and the other tab gets ditu_focus with dark grey text. Each
	 * indicator is set to full height and a fixed 108 pixels wide, with its title centred at size
	 * 20.
	 */
	private void updateTabStyle(TabHost mTabHost) {
		TabWidget tabWidget = mTabHost.getTabWidget();
		mTabHost.setCurrentTab(0);
		tabWidget.setStripEnabled(false);
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).getLayoutParams().height = LayoutParams.MATCH_PARENT;
			tabWidget.getChildAt(i).getLayoutParams().width = 108;
			// 取出布局
			RelativeLayout tabView = (RelativeLayout) mTabHost.getTabWidget()
					.getChildAt(i);
			TextView text = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			// 更改字体大小
			text.setTextSize(20);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text
					.getLayoutParams();
			params.width = LayoutParams.MATCH_PARENT;
			params.height = LayoutParams.MATCH_PARENT;
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			text.setLayoutParams(params);
			text.setGravity(Gravity.CENTER);
			// 根据当前选中的tab设置背景图和字体颜色
			if (mTabHost.getCurrentTab() == i) {
				tabView.setBackgroundResource(R.drawable.liebiao);

				text.setTextColor(getResources().getColorStateList(
						android.R.color.black));
			} else {
				tabView.setBackgroundResource(R.drawable.ditu_focus);
				text.setTextColor(getResources().getColorStateList(
						android.R.color.darker_gray));
			}
			tabView.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Stores the display's density scale factor in density; parentControl calls it before wiring
	 * the menu.
	 */
	private void getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}

	/**
	 * Attaches the click listeners to the five bottom-menu images and sets their icons; the third
	 * entry gets its _focus image while the others get plain ones.
	 */
	private void parentControl() {
		getDensity();
		imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);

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
	public void onItemClick(AdapterView<?> a, View view, int position, long id) {
		// position indexes list directly, and the row's driverId is the only value passed on to
		// DriverDetailUI.
		Driver po = list.get(position);
		Intent intent = new Intent();
		intent.setClass(this, DriverDetailUI.class);
		Bundle bundle = new Bundle();
		bundle.putLong("driverId", po.getDriverId());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		Log.e("顶部刷新", "顶部");
		// The network call runs off the main thread; only the handler touches list and the views.
		new Thread(new Runnable() {
			public void run() {
				CarService dao = new CarService();
				// Always asks for page 0, so a refresh replaces the whole list with the nearest
				// drivers.
				List<Driver> tmp = dao.findNearByDriver(longitude, latitude, 0);
				System.out.print("司机数据总量" + tmp.size());
				// The drivers travel in the message: mUIHandler puts them into the adapter's list.
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH, tmp);
				msg.what = WHAT_DID_REFRESH;
				msg.sendToTarget();
			}
		}).start();

	}

	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A fetch's drivers replace the adapter's list here, on the main thread, right before
			// the list is told: a layout in between would find the adapter changed behind its back.
			if (msg.obj instanceof List) {
				list.clear();
				list.addAll((List<Driver>) msg.obj);
			}
			switch (msg.what) {

			// Notifies the adapter only when drivers came back, but tells PullDownView that the
			// load ended in either case.
			case WHAT_DID_LOAD_DATA:
				Log.e("", "WHAT_DID_LOAD_DATA------" + list.size());
				if (list != null && list.size() > 0) {
					mAdapter.notifyDataSetChanged();
				}
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_MORE:
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			case WHAT_DID_REFRESH:
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			// Reached from loadData. It hides the footer spinner, labels the footer 已经是最后一页 and
			// then finishes like an initial load. Both footer views are null-checked because
			// findViewById returns null when PullDownView has no such child.
			case 7:
				TextView t = (TextView) mPullDownView
						.findViewById(R.id.pulldown_footer_text);
				ProgressBar pulldownFooterLoading = (ProgressBar) mPullDownView
						.findViewById(R.id.pulldown_footer_loading);
				if (pulldownFooterLoading != null) {
					pulldownFooterLoading.setVisibility(View.INVISIBLE);
				}
				if (t != null) {
					t.setText("已经是最后一页");
				}
				if (list != null && list.size() > 0) {
					mAdapter.notifyDataSetChanged();
				}
				mPullDownView.notifyDidLoad();
				break;
            }
		};
	};

	private void loadData() {

		new Thread(new Runnable() {
			public void run() {
				CarService dao = new CarService();
				List<Driver> tmp = dao.findNearByDriver(longitude, latitude, 0);
				System.out.print("司机数据总量" + tmp.size());
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH, tmp);
				// obtainMessage set what to WHAT_DID_REFRESH, but this line overwrites it with 7,
				// so the handler takes the last-page branch instead of the refresh one.
				msg.what = 7;
				msg.sendToTarget();
			}
		}).start();
	}

	int currentPage;
	private float density = 0; // 密度

	/**
	 * Runs the same page-0 query as onRefresh and reports it through the WHAT_DID_REFRESH branch,
	 * so the result replaces the list rather than being added to it.
	 */
	public void onMore() {
		Log.e("顶部刷新", "顶部");
		new Thread(new Runnable() {
			public void run() {
				CarService dao = new CarService();
				List<Driver> tmp = dao.findNearByDriver(longitude, latitude, 0);
				System.out.print("司机数据总量" + tmp.size());
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH, tmp);
				msg.what = WHAT_DID_REFRESH;
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Reads rows straight from the list it was built with, so changes to that list show after
	 * notifyDataSetChanged; one AsyncImageLoader serves all rows.
	 */
	public class CustomAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Driver> _list;
		private AsyncImageLoader asyncImageLoader;

		public CustomAdapter(Context context, List currentList) {
			super();
			mInflater = LayoutInflater.from(context);
			_list = currentList;
			asyncImageLoader = new AsyncImageLoader(NearByDriverUI.this);
		}

		public int getCount() {
			return _list.size();
		}

		public Object getItem(int position) {
			return _list.get(position);
		}

		public long getItemId(int position) {
			// The item id is simply the row position, not a driver id.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Each row is inflated once and then recycled; the ViewHolder stored in the tag saves
			// repeating findViewById on every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.driver_cell, null);
				holder = new ViewHolder();
				holder.driverNameTv = (TextView) convertView
						.findViewById(R.id.driverNameTv);
				holder.big = (TextView) convertView.findViewById(R.id.big);
				holder.companyImgView = (ImageView) convertView
						.findViewById(R.id.companyImgView);

				holder.nativePlaceTv = (TextView) convertView
						.findViewById(R.id.nativePlace);
				holder.statusTv = (TextView) convertView
						.findViewById(R.id.statusTv);
				holder.starTv = (TextView) convertView.findViewById(R.id.starTv);
				holder.driveCntTv = (TextView) convertView
						.findViewById(R.id.driveCntTv);
				holder.juliValTv = (TextView) convertView
						.findViewById(R.id.juliValTv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Driver driver = _list.get(position);

			String driverName = driver.getTruename();
			String nativePlace = driver.getNativePlace();
			String avatarImg = driver.getAvatar();

			holder.driverNameTv.setText(driverName);
			int workYear = driver.getWorkYear();
			holder.big.setText("" + workYear + "年");
			ImageView imageView = holder.companyImgView;
			Log.e("籍贯", "nativePlace=" + nativePlace);
			holder.nativePlaceTv.setText(nativePlace);

			int dStatus = driver.getStatus();
			// Only statuses 1 and 2 set the text; any other value leaves whatever a recycled row
			// already showed.
			if (dStatus == 1) {
				holder.statusTv.setText("空闲");
				holder.statusTv.setTextColor(cs);
			}
			if (dStatus == 2) {
				holder.statusTv.setText("忙");
				holder.statusTv.setTextColor(redCs);
			}

			// Stars 1 to 5 map to the star1 to star5 backgrounds; any other value keeps the
			// recycled row's background.
			int star = driver.getStar();
			if (star == 1)
				holder.starTv.setBackgroundResource(R.drawable.star1);
			if (star == 2)
				holder.starTv.setBackgroundResource(R.drawable.star2);
			if (star == 3)
				holder.starTv.setBackgroundResource(R.drawable.star3);
			if (star == 4)
				holder.starTv.setBackgroundResource(R.drawable.star4);
			if (star == 5)
				holder.starTv.setBackgroundResource(R.drawable.star5);

			int driveCnt = driver.getDriveCnt();
			holder.driveCntTv.setText("" + driveCnt + "次");
			String juliV = driver.getJuli();

			// juli is parsed as whole metres; a null or non-numeric string throws
			// NumberFormatException here and aborts the bind. Up to 1000, the distance falls into
			// a 100-metre band labelled by its upper bound: 850 lies in (800, 900] and shows
			// 900米以内. A value of 100 or less, including zero and negatives, shows 100米以内.
			Integer distance = Integer.parseInt(juliV);
			if (distance <= 1000 && distance > 900) {
				holder.juliValTv.setText("1公里以内");
			}

			if (distance <= 900  && distance> 800 ) {
				holder.juliValTv.setText("900米以内");
			}

			if (distance <= 800  && distance> 700 ) {
				holder.juliValTv.setText("800米以内");
			}

			if (distance <= 700  && distance> 600 ) {
				holder.juliValTv.setText("700米以内");
			}
			if (distance <= 600 && distance> 500 ) {
				holder.juliValTv.setText("600米以内");
			}

			if (distance <= 500  && distance> 400 ) {
				holder.juliValTv.setText("500米以内");
			}
			if (distance <= 400 && distance> 300 ) {
				holder.juliValTv.setText("400米以内");
			}

			if (distance <= 300 && distance> 200 ) {
				holder.juliValTv.setText("300米以内");
			}
			if (distance <= 200 && distance> 100 ) {
				holder.juliValTv.setText("200米以内");
			}

			if (distance <= 100 ) {
				holder.juliValTv.setText("100米以内");
			}
			

			// Beyond 1000 metres the value is shown in kilometres with one decimal, so 1500
			// becomes 1.5 and shows 1.5公里以内.
			if (distance > 1000) {
				double _distance = distance * 0.001;
				DecimalFormat df = new DecimalFormat("####.0");
				String tmp = df.format(_distance);
				holder.juliValTv.setText(tmp + "公里以内");
			}

			// 开始加载网络图片
			imageView.setTag(avatarImg);
			// The tag set just above records which URL this view now wants. The callback looks the
			// view up by that tag inside mPullDownView, so a late image only lands on a row still
			// tagged with its URL, not on a row recycled for another driver.
			Drawable cachedImage = asyncImageLoader.loadDrawable(avatarImg,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) mPullDownView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// A non-null return means the image is already cached and can be shown right away;
			// otherwise the row shows none (a recycled row had the previous driver's) until the
			// callback sets it.
			if (cachedImage != null) {
				imageView.setImageDrawable(cachedImage);
			} else {
				imageView.setImageDrawable(null);
			}
			return convertView;
		}

		/**
		 * Holds one row's child views, filled once when the row is inflated and reused on every
		 * later bind.
		 */
		public class ViewHolder {
			TextView driverNameTv;
			TextView drivingLicenceTv;// 发证年月
			TextView big;// 驾龄
			TextView nativePlaceTv;// 籍贯
			ImageView companyImgView;// 头像
			TextView statusTv;// 状态 空闲、忙 2个值
			TextView juliValTv;// 司机与此发布者的当前距离
			TextView starTv;// 星级 需要将int类型转换为图片
			TextView driveCntTv;// 接单次数
		}
	}
}
