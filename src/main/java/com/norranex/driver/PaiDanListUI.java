/*
 * Shows a paged list of the driver's tasks, fetched with PaidanService.getMyTaskList using the
 * phone value stored under "u" in the "userInfo" preferences. loadData and onMore each fetch one
 * page on a new thread. Each fetch advances the shared currentPage counter, updates allCnt and
 * posts the page's rows in a Message to mUIHandler. On the main thread the handler appends the
 * rows to list, which CustomAdapter shares, then notifies the adapter and PullDownView; code 7
 * marks the last page and changes the footer. Tapping a row opens PaiDanDetailUI for that task and
 * closes this screen.
 */
package com.norranex.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norranex.net.PaidanService;
import com.norranex.po.Driver;
import com.norranex.tools.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PaiDanListUI extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	/**
	 * Number of the last page requested. It starts at 0 and is incremented before each fetch, so
	 * the first request asks for page 1.
	 */
	int currentPage;
	/**
	 * Total row count reported by the last successful fetch. A failed fetch keeps the old value,
	 * and the last-page test compares against it.
	 */
	int allCnt;
	/**
	 * Message codes for mUIHandler. The fetch threads also send the literal 7, which marks the
	 * last page.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;
	private static final int WHAT_DID_REFRESH = 2;

	private PullDownView mPullDownView;
	private CustomAdapter mAdapter;
	/**
	 * Rows shown in the list. The adapter holds this same instance, and rows are added to it only
	 * in mUIHandler.
	 */
	ArrayList<HashMap<String, Object>> list;
	private ListView mListView;

	private long uid;
	private Driver driver;

	TextView titleTxtView;
	public static HashMap<String, Bitmap> imagesCache = new HashMap<String, Bitmap>();
	public ImageLoader imageLoader;
	ImageView driverLogo;
	/**
	 * Phone value read from preferences in onCreate and sent with every page request.
	 */
	String driver_mp;

	/**
	 * Locks the screen to portrait, changing the setting only when another orientation is
	 * requested.
	 */
	protected void onResume() {
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paidan_list);
		list = new ArrayList<HashMap<String, Object>>();
		this.titleTxtView = (TextView) this.findViewById(R.id.tvHeaderTitle);

		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		// Falls back to an empty string when "u" has never been saved, and that empty value is
		// then sent with each request.
		this.driver_mp = sp.getString("u", "");
		TextView backBtn = (TextView) this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}

		});

		NorraNexApplication.getInstance().addActivity(this);
		
		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);
		

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		
		// The adapter keeps this same list instance, so rows appended by the handler appear once
		// notifyDataSetChanged runs.
		mAdapter = new CustomAdapter(this, list);
		mListView.setAdapter(mAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);
		
		// The fetch runs on its own thread, so onCreate goes on to set the title while the first
		// page loads.
		loadData();
		
		TextView txt = (TextView) this.findViewById(R.id.tvHeaderTitle);
		txt.setText("派单列表");
		
		TextView regBtn = (TextView) this.findViewById(R.id.regBtn);
		// The layout may lack a regBtn view, so it is hidden only when found.
		if (regBtn != null) {
			regBtn.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Fetches the next page and posts it in a message, whose handler appends it. The message starts as WHAT_DID_MORE,
	 * so the first load reaches the pull-down view through notifyDidMore, the same as a load-more.
	 */
	private void loadData() {

		new Thread(new Runnable() {
			public void run() {
				// Incremented on the worker thread; the first call turns 0 into 1.
				currentPage++;
				Map<String, Object> resultMap = PaidanService.getMyTaskList(
						currentPage, driver_mp);
				// A failed request (null) counts as an empty page.
				ArrayList<HashMap<String, Object>> tmp = resultMap == null ? null : (ArrayList<HashMap<String, Object>>) resultMap
						.get("list");
				allCnt = resultMap == null ? allCnt : (Integer) resultMap.get("allCnt");
				// The rows travel in the message: mUIHandler adds them to the adapter's list.
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE, tmp);
				// Code 7 goes out when the page is missing or empty, or when the rows already held
				// plus this page reach allCnt. For example, with 20 rows held, 5 fetched and
				// allCnt 25, the sum is 25, so this is the last page. Otherwise the message keeps
				// WHAT_DID_MORE.
				if(tmp == null || tmp.size() == 0) {
					msg.what = 7;
				} else if(list.size() + tmp.size() == allCnt) {
					msg.what = 7;
				} 
				msg.sendToTarget();

			}
		}).start();

	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the row's "id" as a Long and sends it as the "taskId" extra. pos indexes list
	 * directly, matching the adapter's positions.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		Intent intent = new Intent();

		Long id = (Long) list.get(pos).get("id");
		intent.setClass(this, PaiDanDetailUI.class);
		// The detail screen starts with the HOME category and FLAG_ACTIVITY_NEW_TASK. This screen
		// then finishes, so it is removed from the back stack.
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putLong("taskId", id);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * 
	 * 下拉刷新
	 */
	public void onRefresh() {
		Log.e("顶部刷新", "顶部");
		// Fetches nothing: it posts only WHAT_DID_REFRESH with no rows, so the handler redraws the
		// current rows and calls notifyDidRefresh.
		new Thread(new Runnable() {
			public void run() {
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.what = WHAT_DID_REFRESH;
				msg.sendToTarget();

			}
		}).start();

		return;
	}

	/**
	 * 
	 * 加载更多，载入下一页数据并附加到目前数据后
	 */
	public void onMore() {
		Log.e("底部刷新", "底部");
		
		new Thread(new Runnable() {
			public void run() {
				// Takes the next page number, as loadData does, so each onMore call asks for the
				// page after the last one requested.
				currentPage++;

				Map<String, Object> resultMap = PaidanService.getMyTaskList(
						currentPage, driver_mp);

				// A failed request (null) counts as an empty page.
				ArrayList<HashMap<String, Object>> tmp = resultMap == null ? null : (ArrayList<HashMap<String, Object>>) resultMap
						.get("list");
				allCnt = resultMap == null ? allCnt : (Integer) resultMap.get("allCnt");
				// The rows travel in the message: mUIHandler adds them to the adapter's list.
				Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE, tmp);
				if(tmp == null || tmp.size() == 0) {
					msg.what = 7;
				} else if(list.size() + tmp.size() == allCnt) {
					msg.what = 7;
				} 
				msg.sendToTarget();

			}
		}).start();

		return;
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * threads are handled on the main thread, where list and the views may be touched.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A page's rows join the adapter's list here, on the main thread, right before the
			// list is told: a layout in between would find the adapter changed behind its back.
			if (msg.obj instanceof ArrayList) {
				list.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
			}
			switch (msg.what) {
			// Redraws only when rows exist, then ends the load with notifyDidLoad.
			case WHAT_DID_LOAD_DATA: {

				Log.e("", "WHAT_DID_LOAD_DATA------" + list.size());
				if (list != null && list.size() > 0) {
					mAdapter.notifyDataSetChanged();
				}
				
				
				mPullDownView.notifyDidLoad();
				break;
			}
			case WHAT_DID_MORE: {
				mAdapter.notifyDataSetChanged();

				mPullDownView.notifyDidMore();
				break;
			}

			case WHAT_DID_REFRESH: {
				mAdapter.notifyDataSetChanged();

				mPullDownView.notifyDidRefresh();
				break;
			}
			// Last page: hides the footer spinner and sets the footer text, each only if
			// PullDownView contains that view. It then ends the load with notifyDidLoad rather
			// than notifyDidMore.
			case 7:
				// 隐藏进度条并显示相应提示
				TextView t = (TextView) mPullDownView.findViewById(R.id.pulldown_footer_text);
				ProgressBar pulldown_footer_loading = (ProgressBar)mPullDownView.findViewById(R.id.pulldown_footer_loading);
				if(pulldown_footer_loading != null) {
					pulldown_footer_loading.setVisibility(View.INVISIBLE);
				}
				if(t != null) {
					t.setText("已经是最后一页");
				}
				if (list != null && list.size() > 0) {
					mAdapter.notifyDataSetChanged();
				}
				
				mPullDownView.notifyDidLoad();
				break;

			}
		}
	};

	
	

	/**
	 * Adapter over the activity's list. Positions double as item ids, and the count is read live,
	 * so it follows list as it grows.
	 */
	public class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<HashMap<String, Object>> _list;

		public CustomAdapter(Context context,
				ArrayList<HashMap<String, Object>> list) {
			mInflater = LayoutInflater.from(context);
			this._list = list;
		}

		public int getCount() {
			return _list.size();
		}

		public Object getItem(int position) {
			return _list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row and takes its ViewHolder from the tag; it inflates a new row only
		 * when convertView is null.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.paidan_order_cell, null);
				holder = new ViewHolder();
				
				holder.addTimeTv = (TextView) convertView
						.findViewById(R.id.addTimeTv);
				holder.endLocationTv = (TextView) convertView
						.findViewById(R.id.endLocationTv);
				holder.startLocationTv = (TextView) convertView
						.findViewById(R.id.start_addr_tv);
				holder.driverNameTv = (TextView) convertView.findViewById(R.id.driverNameTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row map is read for String values under endAddr, add_time, start_addr and mp. A
			// missing key gives null, which a TextView shows as empty text.
			Map m = _list.get(position);
			String endAddr = (String) m.get("endAddr");
			String add_time = (String) m.get("add_time");
			String start_addr = (String) m.get("start_addr");
			String mp = (String) m.get("mp");
			
			holder.addTimeTv.setText(add_time);
			holder.endLocationTv.setText(endAddr);
			holder.driverNameTv.setText(mp);
			holder.startLocationTv.setText(start_addr);
			

			
			return convertView;
		}

		/**
		 * Holds the four text views of one row, so recycling skips the findViewById lookups.
		 */
		public class ViewHolder {
			TextView addTimeTv;
			TextView endLocationTv;
			TextView driverNameTv;
			TextView startLocationTv;

		}

	}

}
