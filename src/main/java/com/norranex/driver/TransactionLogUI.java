/*
 * Shows the user's deduction records page by page, loading the next page from TransactionLogDao
 * when the list is scrolled to its end. onScroll decides whether to load, then shows a progress
 * dialog and a footer and starts a worker that runs updateCurrendData. That method fetches page
 * currentPage for the saved "u" account, advances currentPage, and stores the rows in fetchedRows
 * and the server's total in size. The worker then posts 1 to loadingHandler. On the main thread,
 * the handler appends fetchedRows to orderList, refreshes the adapter and sets loadFinished again.
 * isFirst lets the first onScroll call load page 1 while the list is still empty.
 */
package com.norranex.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norranex.net.TransactionLogDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扣款记录界面
 * 
 */
public class TransactionLogUI extends CommonActivity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {

	public Bundle bundle;

	private ListView listView;

	private CustomAdapter customadapter;
	/**
	 * Backing list shared with the adapter; rows are added to it only in loadingHandler on the
	 * main thread, right before notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();

	/**
	 * Next page to request, starting at 1. updateCurrendData increments it after every fetch, even
	 * one that returned null or no rows.
	 */
	private int currentPage = 1;
	private int pageSize = 10;

	private View loadingView;

	/**
	 * Cleared once orderList plus the newly fetched rows reach the server total, for example 20
	 * shown plus 5 fetched with size 25.
	 */
	private boolean flag;

	boolean isFirst = false;

	private boolean isLoading = false;
	/**
	 * Blocks a second load while one is in flight. onScroll clears it before starting a worker,
	 * and loadingHandler sets it again.
	 */
	boolean loadFinished = true;

	private float density = 0;
	private int index = 0;

	ProgressDialog progressDialog;

	private String keyWord;

	/**
	 * Total record count reported with the last fetched page, or 0 when the fetch returned null.
	 * onScroll derives maxPage from it.
	 */
	private int size;

	/** The page the worker thread fetched; loadingHandler adds it to orderList on the main thread. */
	private List<HashMap<String, Object>> fetchedRows = new ArrayList<HashMap<String, Object>>();

	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int what = msg.what;
				switch (what) {
				// 根据获取到的listener回调函数 对listview更新处理 Message msg
				case 1:
					orderList.addAll(fetchedRows);
					fetchedRows = new ArrayList<HashMap<String, Object>>();
					// currentPage was already advanced by the worker, so after page 2 this is 3 *
					// 10 = 30; getCount uses the list size, not count.
					customadapter.count = currentPage * pageSize;
					// The footer comes off after every load and is put back by onScroll before the
					// next one.
					listView.removeFooterView(loadingView);
					listView.setVisibility(View.GONE);
					customadapter.notifyDataSetChanged();
					listView.setVisibility(View.VISIBLE);
					this.removeMessages(1);
					isLoading = false;
					// 1 is posted even when updateCurrendData throws, so the dialog closes and
					// loadFinished is set again.
					progressDialog.cancel();

					loadFinished = true;
					break;
				default:
					break;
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
		setContentView(R.layout.transaction_log_list);

		TextView textView = (TextView) findViewById(R.id.tvHeaderTitle);
		textView.setText("我的扣款记录");

		TextView loginBtn = (TextView) findViewById(R.id.loginBtn);
		if (loginBtn != null)
			loginBtn.setVisibility(View.INVISIBLE);

		// 返回按钮
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TransactionLogUI.this.finish();
			}
		});

		listView = (ListView) findViewById(android.R.id.list);
		loadingView = LayoutInflater.from(this).inflate(R.layout.list_page_load, null);

		customadapter = new CustomAdapter(this, orderList);
		listView.setAdapter(customadapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// 添加Activity到堆栈
		NorraNexApplication.getInstance().addActivity(this);
	}

	private void getDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}

	/**
	 * Runs on the worker thread. It writes size, currentPage, fetchedRows and flag, which the main
	 * thread reads after message 1.
	 */
	private void updateCurrendData() {
		SharedPreferences sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		String mp = sp.getString("u", "");
		// 取扣款记录
		Map retMap = TransactionLogDao.findMyLogList(currentPage, mp);
		List<HashMap<String, Object>> _list = null;

		int _size = 0;
		if (retMap != null) {
			_list = (List<HashMap<String, Object>>) retMap.get("list");
			// The map's "size" entry must be an Integer; any other type throws, and the worker
			// catches it and still posts 1.
			_size = (Integer) retMap.get("size");
		}
		size = _size;
		currentPage++;
		// Added to orderList by loadingHandler, right before the list is told.
		if (_list != null && _list.size() > 0)
			fetchedRows = _list;
		if (orderList == null)
			flag = false;

		int loaded = orderList.size() + fetchedRows.size();
		if (orderList != null && loaded > 0 && loaded == _size)
			flag = false;
	}

	@Override
	protected void onResume() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (exit) {
			exit = false;
			finish();
		}

		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
	}

	private int last_item_position;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Rounded up: size 25 with pageSize 10 gives 3.
		int maxPage = (size + pageSize - 1) / pageSize;

		last_item_position = (firstVisibleItem + visibleItemCount) - 1;
		int lastItemPst = listView.getLastVisiblePosition();

		// Holds when the last visible position is the final item, with the loading footer counted
		// in totalItemCount, or when isFirst is still set.
		if ((lastItemPst + 1 == totalItemCount || isFirst) && (lastItemPst + 1 == totalItemCount || isFirst)
				&& (totalItemCount > 0 || isFirst)) {
			// This is the ceiling of the item count (the loading footer is no item) / pageSize
			// plus 1. For example, 10 gives 2 and 15 gives 3.
			int items = totalItemCount - listView.getFooterViewsCount();
			int nextPage = (items % pageSize == 0 ? (items / pageSize) : ((items / pageSize) + 1)) + 1;

			// isFirst bypasses both tests because size is 0 before the first fetch, which makes
			// maxPage 0. With size 25 and 20 items, nextPage 3 <= maxPage 3 loads; at 25 items,
			// nextPage is 4 and loading stops.
			if ((nextPage <= maxPage && loadFinished) || isFirst) {
				loadFinished = false;
				isFirst = false;
				// Checked so that the footer is present at most once.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadingView);
				}
				// Kept in the field so that loadingHandler can cancel it when the page arrives.
				progressDialog = ProgressDialog.show(this, "道宽代驾", "数据获取中....", true);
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

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (last_item_position == customadapter.getCount()) {
		}
	}

	class listViewLitongOnclickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		}
	}

	/**
	 * Draws each map in the shared orderList as one row. getCount follows the list size, so rows
	 * appear once loadingHandler appends them and notifies the list.
	 */
	class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List _list;
		int count;

		public int getCount() {
			return _list.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the row map; getView reads the map directly from the list.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public CustomAdapter(Context context, List list) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			_list = list;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates a row only when no recycled view is offered; the ViewHolder in the tag
			// spares the four findViewById lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.transaction_cell, null);

				holder = new ViewHolder();
				holder.addTimeTv = (TextView) convertView.findViewById(R.id.addTimeTv);
				holder.endLocationTv = (TextView) convertView.findViewById(R.id.endLocationTv);
				holder.driverNameTv = (TextView) convertView.findViewById(R.id.driverNameTv);
				holder.balanceTv = (TextView) convertView.findViewById(R.id.balanceTv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map m = (Map) _list.get(position);

			String money = (String) m.get("money");
			// Every field treats null and the text "null" alike as empty. Money and balance get a
			// ￥ prefix only when they hold a value.
			if (money == null || "null".equals(money))
				money = "";
			else
				money = "￥" + money;

			String add_time = (String) m.get("add_time");
			if (add_time == null || "null".equals(add_time))
				add_time = "";

			String channel = (String) m.get("channel");
			if (channel == null || "null".equals(channel))
				channel = "";

			// Values longer than 16 characters are cut to their first 16; shorter ones are shown
			// whole.
			if (add_time != null && add_time.length() > 16) {
				add_time = add_time.substring(0, 16);
			}
			holder.addTimeTv.setText(add_time);

			// Money is shown in endLocationTv and channel in driverNameTv, whatever the view ids
			// suggest.
			holder.endLocationTv.setText(money);
			holder.driverNameTv.setText(channel);

			String balance = (String) m.get("balance");
			if ("null".equals(balance) || balance == null)
				balance = "";
			else
				balance = "￥" + balance;

			holder.balanceTv.setText(balance);

			return convertView;
		}
	}

	private class ViewHolder {
		TextView addTimeTv;
		TextView endLocationTv;
		TextView driverNameTv;
		TextView balanceTv;
	}
}
