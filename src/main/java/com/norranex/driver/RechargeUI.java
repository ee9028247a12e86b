/*
 * Shows the driver's recharge records in a list that loads page by page as the user scrolls to its
 * end. onScroll decides when a page is due and starts a worker thread. On that thread,
 * updateCurrendData fetches page currentPage for the stored user "u" through RechargeService,
 * keeps the reported total in size and parks the rows in fetchedRows. loadingHandler then appends
 * those rows to orderList on the main thread and refreshes CustomAdapter, which renders each row
 * map. isFirst lets the first onScroll call load without checks, and loadFinished blocks a new
 * load until the handler has run.
 */
package com.norranex.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norranex.net.RechargeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeUI extends CommonActivity implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	public Bundle bundle;
	private CustomAdapter customadapter;
	/**
	 * Cleared once the rows held reach the reported total, or if orderList is null.
	 */
	private boolean flag;
	private int last_item_position;
	private ListView listView;
	private View loadingView;
	ProgressDialog progressDialog;
	/**
	 * Total record count reported by the service on the last fetch; it is 0 when the service
	 * returns no map.
	 */
	private int size;

	/** The page the worker thread fetched; loadingHandler adds it to orderList on the main thread. */
	private List<HashMap<String, Object>> fetchedRows = new ArrayList<HashMap<String, Object>>();

	private List<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Next page to fetch, starting at 1; updateCurrendData advances it on each fetch, before
	 * loadingHandler runs.
	 */
	private int currentPage = 1;
	private int pageSize = 10;
	/**
	 * isFirst lets the first scroll event load without checks, and loadFinished stays false from
	 * the start of a load until loadingHandler finishes it.
	 */
	boolean isFirst = false;
	private boolean isLoading = false;
	boolean loadFinished = true;
	private float density = 0F;
	private int index = 0;
	
	/**
	 * Main-thread completion of a page load. currentPage was already advanced, so after the first
	 * page count is 2 * 10 = 20. The list is hidden while the adapter refreshes.
	 */
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int what = msg.what;
				if (what == 1) {
					orderList.addAll(fetchedRows);
					// fetchedRows gets a fresh empty list, so when the next fetch returns no rows,
					// the same rows are not appended a second time.
					fetchedRows = new ArrayList<HashMap<String, Object>>();
					customadapter.count = (currentPage * pageSize);
					// onScroll adds this footer when a load begins; removing it here keeps it out
					// of the item count on the next scroll.
					listView.removeFooterView(loadingView);
					listView.setVisibility(View.GONE);
					customadapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					loadingHandler.removeMessages(1);
					isLoading = false;
					progressDialog.cancel();
					loadFinished = true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		if(exit){
			exit = false;
			finish();
		}
		if(getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.flag = true;
		this.isFirst = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recharge_list);		

		TextView headerTitleTv = (TextView) findViewById(R.id.tvHeaderTitle);
		headerTitleTv.setText("我的充值记录");

		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RechargeUI.this.finish();
			}
		});

		LinearLayout setting_title_btn = (LinearLayout) findViewById(R.id.setting_title_btn);
		setting_title_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RechargeUI.this.finish();
			}
		});

		// The list is found under the platform id android.R.id.list in recharge_list.
		this.listView = ((ListView) findViewById(android.R.id.list));
		this.loadingView = LayoutInflater.from(this).inflate(
				R.layout.list_page_load, null);
		// The adapter holds this same orderList, so rows appended by loadingHandler show after
		// notifyDataSetChanged.
		this.customadapter = new CustomAdapter(this, this.orderList);
		this.listView.setAdapter(this.customadapter);
		this.listView.setOnItemClickListener(this);
		this.listView.setOnScrollListener(this);
		NorraNexApplication.getInstance().addActivity(this);		
	}

	private void getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.density = dm.density;
	}

	private void updateCurrendData() {
		String mp = getSharedPreferences("userInfo", MODE_PRIVATE).getString("u", "");
		// Called on the worker thread that onScroll starts; a null map counts as no rows with a
		// total of 0.
		Map retMap = RechargeService.findDriverLogList(this.currentPage, mp);
		
		List<HashMap<String, Object>> list = null;
		int size = 0;
		if (retMap != null) {
			list = (List<HashMap<String, Object>>) retMap.get("list");
			// A map without "size" throws here, which ends the fetch before currentPage is
			// advanced, so the same page is asked for again.
			size = (Integer) retMap.get("size");
		}
		this.size = size;
		this.currentPage = (1 + this.currentPage);

		// Added to orderList by loadingHandler, right before the list is told.
		if (list != null && list.size() > 0) {
			this.fetchedRows = list;
		}

		if (this.orderList == null) {
			this.flag = false;
		}

		// Counts the rows shown plus the rows waiting, for example 10 + 10 = 20; when this equals
		// a size of 20, flag is cleared.
		int loaded = this.orderList.size() + this.fetchedRows.size();
		if ((this.orderList != null) && (loaded > 0)
				&& (loaded == size)) {
			this.flag = false;
		}

	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Rounded up: a size of 25 gives maxPage 3.
		int maxPage = (this.size + this.pageSize - 1) / this.pageSize;// 最大页数
		this.last_item_position = (firstVisibleItem + visibleItemCount - 1);
		int lastItemPst = this.listView.getLastVisiblePosition();//当前显示的列表最后一条数据的Pst
		// Except on the first call, loading only goes ahead when the last visible position is the
		// last item (position 9 of 10 items) and the list is not empty.
		if (((lastItemPst + 1 != totalItemCount) && (!this.isFirst)) || ((0 >= totalItemCount) && (!this.isFirst))) {//重要判断 ，如果滚动中，不加载
			return;
		}		
		// Pages covered by the current item count (the loading footer is no item), rounded up:
		// 10 items gives 1, 15 gives 2.
		int items = totalItemCount - this.listView.getFooterViewsCount();
		int contPage = (items % this.pageSize == 0 ? items / this.pageSize//当前总条数下的总页
				: items / this.pageSize + 1);
		int nextPage = contPage + 1;
		// Worked example with size 25: 10 items gives nextPage 2 and loads, 20 gives 3 and loads,
		// and 25 gives 4, which is above maxPage 3, so it stops. A size of 0 gives maxPage 0, so
		// nothing loads after the first call.
		if ((nextPage > maxPage || !this.loadFinished) && !this.isFirst) {
			return;
		} else {
			// Set before the thread starts, so scroll events during the fetch return at the check
			// above.
			this.loadFinished = false;
			this.isFirst = false;
			// The footer is added only when it is not already present, so repeated loads never
			// stack footers.
			if (this.listView.getFooterViewsCount() == 0) {
				this.listView.addFooterView(this.loadingView);
			}
			progressDialog = ProgressDialog.show(this,
			"畅途出行", "数据获取中....",
					true);
			new Thread(new Runnable() {
				public void run() {
					try {
						isLoading = true;
						updateCurrendData();
						// Message 1 is sent even when updateCurrendData throws, so the dialog
						// closes and loadFinished is set again.
						loadingHandler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
						loadingHandler.sendEmptyMessage(1);
					}
				}
			}).start();
		}
	}

	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		if (this.last_item_position == this.customadapter.getCount()) {
		}
	}

	class CustomAdapter extends BaseAdapter {
		int count;
		private LayoutInflater mInflater;
		private List dataList;

		/**
		 * Counts the shared orderList, so new rows appear only after loadingHandler appends them
		 * and calls notifyDataSetChanged.
		 */
		public int getCount() {
			return this.dataList.size();
		}

		/**
		 * getItem and getItemId both return the position itself, not the row map.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public CustomAdapter(Context context, List list) {
			mInflater = LayoutInflater.from(context);
			this.dataList = list;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and its four TextViews are cached in a ViewHolder tag,
			// which recycled views reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recharge_cell,
						null);
				holder = new ViewHolder();
				holder.addTimeTv = (TextView) convertView
						.findViewById(R.id.addTimeTv);
				holder.endLocationTv = (TextView) convertView
						.findViewById(R.id.endLocationTv);
				holder.driverNameTv = (TextView) convertView
				.findViewById(R.id.driverNameTv);
				holder.balanceTv = (TextView) convertView
				.findViewById(R.id.balanceTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map m = (Map)dataList.get(position);
			
			String money = (String) m.get("money");
			
			String add_time = (String) m.get("add_time");
			String channel = (String) m.get("channel");
			// The string "null" counts as missing, the same as a null value.
			if(channel == null || "null".equals(channel)){
				channel="";
			}
			
			// Keeps the first 16 characters. A shorter or missing time, or an empty money value,
			// shows as empty, so a recycled view keeps nothing of the earlier row.
			if (add_time != null && add_time.length() >= 16){
				add_time = add_time.substring(0, 16);
				holder.addTimeTv.setText(add_time);
			} else {
				holder.addTimeTv.setText("");
			}
			if (money != null && money.length() > 0){				
					holder.endLocationTv.setText("￥"+money);
			} else {
				holder.endLocationTv.setText("");
			}
			holder.driverNameTv.setText(channel);
						
			String balance = (String) m.get("balance");
			// The balance is trimmed before the check, so " null " shows as empty and "12.5" shows
			// as "￥12.5".
			if(balance != null){
				balance=balance.trim();
				if(balance.equals("null")){
					holder.balanceTv.setText("");
				}else{
					holder.balanceTv.setText("￥"+balance);
				}
			}else{
				holder.balanceTv.setText("");
			}
					
			return convertView;
		}
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		SpinnerSelectedListener() {
		}

		public void onItemSelected(AdapterView<?> parent,
				View view, int position, long id) {
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	private class ViewHolder {
		TextView addTimeTv;
		TextView endLocationTv;
		TextView driverNameTv;
		TextView balanceTv;
	}

	class listViewLitongOnclickListener implements
			AdapterView.OnItemClickListener {
		listViewLitongOnclickListener() {
		}

		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
	}
}
