/*
 * Shows a paged list fetched with PaidanService.findPreBaoDanList using the phone value stored
 * under "u" in the "userInfo" preferences. loadData fetches the first page and posts
 * WHAT_DID_LOAD_DATA, or 7 on the last page. onMore fetches later pages and posts WHAT_DID_MORE,
 * or 7. Both run on new threads that share the currentPage and allCnt fields, and their messages
 * carry the rows to mUIHandler. The handler appends the rows to list, which CustomAdapter reads,
 * then notifies the adapter and PullDownView. Tapping a row opens PaiDanDetail4BDUI with the row's
 * id and closes this screen.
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

public class PaiDanListUI4BaoDan extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {
	
	/**
	 * Last page number requested. It starts at 0 and is incremented before each fetch, so the
	 * first fetch asks for page 1.
	 */
	int currentPage;
	/**
	 * Server-reported total row count. It is kept unchanged when a fetch fails and is used to
	 * detect the last page.
	 */
	int allCnt;
	/**
	 * Message codes for mUIHandler. The literal 7, sent by both fetch methods, marks the last
	 * page.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_MORE = 1;
	private static final int WHAT_DID_REFRESH = 2;
	
	private PullDownView mPullDownView;
	private CustomAdapter mAdapter;
	/**
	 * Rows shown in the list, shared with the adapter and appended to only on the main thread by
	 * mUIHandler.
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
	 * Phone value read once in onCreate and sent with every page request. It is empty when the
	 * preference is unset.
	 */
	String driver_mp;
	
	/**
	 * Switches to portrait only when another orientation is requested.
	 */
	protected void onResume() {
		if(this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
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
		list = new ArrayList<HashMap<String,Object>>();
		this.titleTxtView = (TextView) this.findViewById(R.id.tvHeaderTitle);
		
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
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
		
		// The adapter shares this list, so rows appended by mUIHandler show up after
		// notifyDataSetChanged.
		mAdapter = new CustomAdapter(this, list);
		mListView.setAdapter(mAdapter);

		mPullDownView.enableAutoFetchMore(true, 1);
		
		
		// Starts the first fetch in the background; the header is set up while it runs.
		this.loadData();
		
		
		TextView txt = (TextView)this.findViewById(R.id.tvHeaderTitle);
		txt.setText("待报单列表");
		
		TextView regBtn = (TextView)this.findViewById(R.id.regBtn);
		// Not every layout holds regBtn, so it is hidden only when present.
		if(regBtn != null){
			regBtn.setVisibility(View.INVISIBLE);
		}
		
	}
	
	private void loadData() {
		
		new Thread(new Runnable() {
			public void run() {
				// Taken on the worker thread, so the first load requests page 1.
				currentPage++;
				Map<String, Object> resultMap = PaidanService.findPreBaoDanList(currentPage, driver_mp);
				// A failed request (null) counts as an empty page.
				ArrayList<HashMap<String, Object>> tmp = resultMap == null ? null : (ArrayList<HashMap<String, Object>>) resultMap
				.get("list");
				allCnt = resultMap == null ? allCnt : (Integer) resultMap.get("allCnt");
				// The rows travel in the message: the handler adds them to the adapter's list.
				if(tmp == null || tmp.size() == 0) {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA, tmp);
					msg.what = 7;
					msg.sendToTarget();
				} else if(list.size() + tmp.size() == allCnt) {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA, tmp);
					msg.what = 7;
					msg.sendToTarget();
				} else {
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA, tmp);
					msg.what = WHAT_DID_LOAD_DATA;
					msg.sendToTarget();
				}
				
			}
		}).start();
		
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		Intent intent = new Intent();

		Long id = (Long) list.get(pos).get("id");
		// Unlike the other list screens, no flags or category are added. The row id is passed as
		// "taskId", and this screen finishes after starting the detail.
		intent.setClass(this, PaiDanDetail4BDUI.class);

		Bundle bundle = new Bundle();
		bundle.putLong("taskId", id);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 *  
	 *  下拉刷新
	 */
	public void onRefresh() {
		Log.e("顶部刷新", "顶部");
		// No request is made: only WHAT_DID_REFRESH is posted with no rows, so the handler redraws
		// the rows it holds and calls notifyDidRefresh.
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
	 *  加载更多，载入下一页数据并附加到目前数据后
	 */
	public void onMore() {
		Log.e("底部刷新", "底部");
		new Thread(new Runnable() {
			public void run() {
				// Advances to the page after the last one requested, whether that request came
				// from loadData or onMore.
				currentPage++;
				
				Map<String, Object> resultMap = PaidanService.findPreBaoDanList(currentPage, driver_mp);
				
				// A failed request (null) counts as an empty page.
				ArrayList<HashMap<String, Object>> tmp = resultMap == null ? null : (ArrayList<HashMap<String, Object>>) resultMap
				.get("list");
				allCnt = resultMap == null ? allCnt : (Integer) resultMap.get("allCnt");
				// Starts as WHAT_DID_MORE and is switched to 7 on the last page. For example, with
				// allCnt 15 and pages of 10 and 5, the second page gives size 15, so code 7 is
				// sent. The rows travel in the message: the handler adds them to the adapter's list.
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
	 * Created on the main thread with the activity, so its messages run there, and list is only
	 * modified on that thread.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A page's rows join the adapter's list here, on the main thread, right before the
			// list is told: a layout in between would find the adapter changed behind its back.
			if (msg.obj instanceof ArrayList) {
				list.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
			}
			switch (msg.what) {
			// First page: redraws only when rows arrived, then calls notifyDidLoad.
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
			// Last page or empty result: hides the footer spinner and sets the footer text when
			// those views exist. It redraws only if rows exist and then calls notifyDidLoad.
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
	 * Adapter over the activity's list. getItemId returns the position, and getCount reads the
	 * list's size at each call.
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
		 * Rebinds a recycled row through the ViewHolder in its tag, or inflates and tags a new
		 * row.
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
			
			// Fills the texts only for a position inside the list. Otherwise the row is returned
			// unchanged, so a recycled row keeps its previous texts.
			if(_list != null && _list.size() > 0 && position < _list.size()) {
				Map m = _list.get(position);
				String endAddr = (String) m.get("endAddr");
				String add_time = (String) m.get("add_time");
				String start_addr = (String) m.get("start_addr");
				String mp = (String) m.get("mp");
				
				holder.addTimeTv.setText(add_time);
				holder.endLocationTv.setText(endAddr);
				holder.driverNameTv.setText(mp);
				holder.startLocationTv.setText(start_addr);
			}
			
			return convertView;
		}

		/**
		 * Keeps one row's four text views so a recycled row needs no lookups.
		 */
		public class ViewHolder {
			TextView addTimeTv;
			TextView endLocationTv;
			TextView driverNameTv;
			TextView startLocationTv;
		}

	}

}
