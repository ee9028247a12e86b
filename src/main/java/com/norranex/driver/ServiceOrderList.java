/*
 * Shows a driver's dispatched orders one page at a time, loading the next page when the list is
 * scrolled to its last row. onScroll decides whether another page is due, shows a footer and
 * progress dialog, and starts a worker thread that calls updateCurrendData. That method fetches
 * the page through PaidanService and parks the rows in fetchedRows. loadingHandler then, on the
 * main thread, appends them to orderList, which is the same list object the adapter reads, and
 * sets loadFinished again. loadFinished is what stops a second fetch from starting while one is
 * still running.
 */
package com.norranex.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norranex.net.PaidanService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 派单列表
 * */
public class ServiceOrderList extends CommonActivity implements OnScrollListener,
OnItemClickListener {

	/**
	 * Shared by reference with CustomAdapter, so rows appended here appear after
	 * notifyDataSetChanged without passing the adapter a new list. Only the main thread changes
	 * it.
	 */
	private List<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();
	/** The page the worker thread fetched; loadingHandler adds it to orderList on the main thread. */
	private List<HashMap<String, Object>> fetchedRows = new ArrayList<HashMap<String, Object>>();

	private CustomAdapter customadapter;

	/**
	 * Starts true and is cleared once every row the server reports has been loaded.
	 */
	private boolean flag;

	private ListView listView;

	private View loadingView;// 加载更多的view

	/**
	 * The next page to request. It starts at 1 and is advanced by updateCurrendData after each
	 * fetch, even an empty or failed one.
	 */
	private int currentPage = 1;

	private int pageSize = 10;
	
	/**
	 * The server's total row count from the last fetch. It is 0 until the first reply, which makes
	 * maxPage 0.
	 */
	private int size;

	/**
	 * Set in onCreate so that the first onScroll call loads page one even though the list is
	 * empty.
	 */
	boolean isFirst = false;

	private boolean isLoading = false;

	private String keyWord;
	
	ProgressDialog progressDialog;


	/**
	 * False from the moment a fetch starts until loadingHandler finishes handling it.
	 */
	boolean loadFinished = true;
	
	private float density = 0;

	private int last_item_position;
	
	public Bundle bundle;
	
	private int index = 0;
	
	/**
	 * Runs on the UI thread after a background fetch. It takes the loading row away, refreshes
	 * the list, closes the progress dialog and re-enables loading.
	 */
	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int what = msg.what;
				if (what == 1) {
					orderList.addAll(fetchedRows);
					// A fresh list is assigned so the rows just appended cannot be added a second
					// time by a later message.
					fetchedRows = new ArrayList<HashMap<String, Object>>();
					// Set to pages fetched times pageSize (20 after two pages). getCount itself
					// returns the list size.
					customadapter.count = currentPage * pageSize;
					listView.removeFooterView(loadingView);
					listView.setVisibility(View.GONE);
					customadapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					loadingHandler.removeMessages(1);
					isLoading = false;
					// Both fetch outcomes end here, since the worker also sends message 1 on
					// error. This is what lets loading start again.
					progressDialog.cancel();
					loadFinished = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		flag = true;
		isFirst = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.my_order_list);
		TextView textViewTitle = (TextView) findViewById(R.id.tvHeaderTitle);
		textViewTitle.setText("派单列表");
		TextView back_btn = (TextView) this.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	    
		listView = (ListView) findViewById(android.R.id.list);
		loadingView = LayoutInflater.from(this).inflate(
				R.layout.list_page_load, null);
			
		customadapter = new CustomAdapter(this, orderList);
		listView.setAdapter(customadapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		NorraNexApplication.getInstance().addActivity(this);
	}

	/**
	 * 新増当前页面
	 * */
	private void updateCurrendData() {
		// Runs on the worker thread. The driver's phone number comes from the "userInfo"
		// preferences under "u", and is empty if it was never stored.
		String driver_mp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("u", "");

		Map retMap = PaidanService.getMyTaskList(currentPage, driver_mp);
		
		List<HashMap<String, Object>> _list = null;
		int _size = 0;
		// A null reply leaves the page list null and the total 0, yet the page counter still
		// advances.
		if(retMap!=null){
			_list = (List<HashMap<String, Object>>)retMap.get("list");
			// "allCnt" must be an Integer. Unboxing a missing value throws, which the worker's
			// catch turns into message 1.
			_size = (Integer) retMap.get("allCnt");
		}
		
		this.size = _size;
		currentPage++;
		// Added to orderList by loadingHandler, right before the list is told.
		if (_list != null && _list.size() > 0) {
			fetchedRows = _list;
		}
		
		if (orderList == null) {
			flag = false;
		}
		// "allCnt" is the server's total row count. Once every row is held, flag is
		// cleared.
		int loaded = orderList.size() + fetchedRows.size();
		// Example: with allCnt 13, 10 rows held and 3 just fetched, loaded is 13 and flag becomes
		// false.
		if (orderList != null && loaded > 0
				&& loaded == _size) {
			flag = false;
		}

	}

	@Override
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Rounded up: a size of 13 with pageSize 10 gives maxPage 2.
		int maxPage = (size + pageSize - 1) / pageSize;
		last_item_position = firstVisibleItem + visibleItemCount - 1;
		int lastItemPst = listView.getLastVisiblePosition();// 当前显示的列表的最后一项的序号
		// Reached at the bottom row or on the very first call. totalItemCount must be positive
		// except for that first load.
		if ((lastItemPst + 1) == totalItemCount || isFirst) {// 到底部了。
			if (((lastItemPst + 1) == totalItemCount || isFirst)
					&& (totalItemCount > 0 || isFirst)) {// 必须有数据才行,首次加载除外
				// Pages already shown, rounded up, plus one: 10 rows give page 2 and 13 rows give
				// page 3. With a size of 13, maxPage is 2, so the second case stops.
				int nextPage = (totalItemCount % pageSize == 0 ? totalItemCount
						/ pageSize
						: totalItemCount / pageSize + 1) + 1;
				// isFirst bypasses both the page limit and the in-progress guard, and is cleared
				// here so it applies only once.
				if ((nextPage <= maxPage && loadFinished) || isFirst) {
					loadFinished = false;
					isFirst = false;
					// The footer is added before the fetch and removed in loadingHandler, so
					// totalItemCount counts it while it is attached.
					listView.addFooterView(loadingView);
					progressDialog = ProgressDialog
							.show(this, "星途出行", "数据获取中....", true);
					// Any exception still sends message 1, so the dialog closes and loading is
					// enabled again.
					new Thread(new Runnable() {
						public void run() {
							try {
								isLoading = true;
								updateCurrendData();
								loadingHandler.sendEmptyMessage(1);
							} catch (Exception e) {
								e.printStackTrace();
								loadingHandler.sendEmptyMessage(1);
							}
						}
					}).start();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (last_item_position == customadapter.getCount()) {
		}
	}

	/**
	 * Holds a cell's four TextViews in its tag so that recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView addTimeTv;
		TextView startLocationTv;
		TextView endLocationTv;
		TextView driverNameTv;
	}

	class CustomAdapter extends BaseAdapter {
		int count;

		private LayoutInflater mInflater;

		public int getCount() {
			return _list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public CustomAdapter(Context context, List list) {
			mInflater = LayoutInflater.from(context);
			_list = list;
		}

		private List _list;

		/**
		 * Rows are recycled through convertView. Each map is read for String values under
		 * "add_time", "endAddr", "start_addr" and "mp".
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.paidan_order_cell,
						null);
				holder = new ViewHolder();
				holder.addTimeTv = (TextView) convertView
						.findViewById(R.id.addTimeTv);
				holder.endLocationTv = (TextView) convertView
						.findViewById(R.id.endLocationTv);
				holder.startLocationTv = (TextView) convertView
						.findViewById(R.id.start_addr_tv);
				holder.driverNameTv = (TextView) convertView
						.findViewById(R.id.driverNameTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map m = (Map) _list.get(position);
			String endAddr   = (String) m.get("endAddr");
			String add_time  = (String) m.get("add_time");
			String start_addr= (String) m.get("start_addr");
			
			String mp 		 = (String) m.get("mp");
			holder.addTimeTv.setText(add_time);
			holder.endLocationTv.setText(endAddr);
			// The "mp" value is shown in the driverNameTv label.
			holder.driverNameTv.setText(mp);
			holder.startLocationTv.setText(start_addr);
			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		// The position indexes orderList directly (a tap on the loading row is none). The "id"
		// value must be a Long.
		if (position >= orderList.size()) {
			return;
		}
		Map map = orderList.get(position);
		Long taskId = (Long)map.get("id");
		Intent intent = new Intent();

		String status = (String)map.get("status");
		// Status "8" opens the success detail screen. Any other status, including a missing one,
		// opens PaiDanDetailUI. Both receive the task id under "taskId".
		if("8".equals(status)){
			intent.setClass(this, PaiDanDetailSuccessUI.class);
		}else{
			intent.setClass(this, PaiDanDetailUI.class);
		}
        Bundle bundle=new Bundle();
        bundle.putLong("taskId", taskId);
        intent.putExtras(bundle);
		this.startActivity(intent);	
	}
	
	
	class listViewLitongOnclickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> list, View view, int position,
				long id) {
		}
	}

	class SpinnerSelectedListener implements
			android.widget.AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

}
