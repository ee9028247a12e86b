/*
 * Shows the stored driver's report history as a list that loads one page at a time. On the first
 * scroll callback, or when the user scrolls to the bottom, onScroll starts a worker thread that
 * calls updateCurrendData. That method fetches page currentPage from BaodanService and stores the
 * rows in fetchedRows. Message 1 then makes loadingHandler, on the main thread, append those rows
 * to orderList, which CustomAdapter reads directly, and refresh the list. loadFinished allows only
 * one request at a time, and tapping a row opens BaoDanHistoryDetail with that row's id.
 */
package com.norranex.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norranex.net.BaodanService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 报单列表
 */
public class BaoDanHistoryList extends CommonActivity implements
		OnScrollListener, OnItemClickListener {

	/**
	 * CustomAdapter holds this same list object, so rows added here appear after
	 * notifyDataSetChanged; only loadingHandler adds to it.
	 */
	private List<HashMap<String, Object>> orderList = new ArrayList<HashMap<String, Object>>();
	public Bundle bundle;
	/**
	 * updateCurrendData clears this once the number of loaded rows equals the total reported by
	 * the server.
	 */
	private boolean flag;
	private String keyWord;
	private ListView listView;
	private CustomAdapter customadapter;
	private int last_item_position;
	private View loadingView;
	ProgressDialog progressDialog;
	private int currentPage = 1; // 当前页
	private int pageSize = 10; // 每页显示条数
	boolean isFirst = false; // 判断是否第一次加载列表
	private boolean isLoading = false; // 是否正在加载列表
	/**
	 * This is true while no request is running: onScroll clears it before it starts a thread, and
	 * loadingHandler sets it back.
	 */
	boolean loadFinished = true;
	private float density = 0;// 像素密度
	private int index = 0;

	/**
	 * Holds the total record count from the last response, or 0 before the first response or after
	 * a null one; onScroll works out maxPage from it.
	 */
	private int size;

	/** The page the worker thread fetched; loadingHandler adds it to orderList on the main thread. */
	private List<HashMap<String, Object>> fetchedRows = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {// 初始化
		super.onCreate(savedInstanceState);
		flag = true;
		// With isFirst set, the first onScroll call loads page 1 even though the list is still
		// empty.
		isFirst = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置title
		setContentView(R.layout.my_order_list);
		TextView title = (TextView) findViewById(R.id.tvHeaderTitle);
		title.setText("报单列表");
		// 返回按钮
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(android.R.id.list);

		// The footer is inflated with no parent and is added to the list only while a page is
		// loading.
		loadingView = LayoutInflater.from(this).inflate(R.layout.list_page_load,
				null);

		customadapter = new CustomAdapter(this, orderList);
		listView.setAdapter(customadapter);

		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		NorraNexApplication.getInstance().addActivity(this);
	}


	// 加载主页面
	private void parentControl() {
		getDensity(); // 获取当前像素密度大小
		// The home icon shows its pressed image; each menu icon gets its listener from fields of
		// the enclosing activity, and listViewAll is the same list view as listView.
		imageViewIndex = (ImageView) findViewById(R.id.menu_home_img);
		imageViewIndex.setOnClickListener(viewIndex);
		imageViewIndex.setImageResource(R.drawable.menu_home_pressed);
		// 页面跳转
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

	// 获取当前像素密度大小
	private void getDensity() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// The density is the number of pixels per dp; for example, 1.5 means one dp covers 1.5
		// pixels.
		density = metric.density;
	}
	
	/**
	 * Runs on the worker thread. It fetches page currentPage for the stored driver and leaves the
	 * rows in fetchedRows for loadingHandler to append to orderList, the list the adapter shows.
	 */
	@SuppressWarnings("unchecked")
	private void updateCurrendData(){
		SharedPreferences sp = this.getSharedPreferences("userInfo", MODE_PRIVATE);
		// If no driverId is stored, 0 is sent to the service unchanged.
		long driverId = sp.getLong("driverId", 0);
		
		// The result is expected to hold "list" and "size"; a null result leaves tempOrderList
		// null and size 0.
		Map rs = BaodanService.findMyHistoryBaoDanList(currentPage,driverId);
		List<HashMap<String,Object>> tempOrderList =null;	
		int size = 0;
		
		if(rs!=null){
			tempOrderList = (List<HashMap<String, Object>>) rs.get("list");			
			size = (Integer) rs.get("size");
		}
		this.size = size;
		
		// The page number goes up even after an empty or null response, so the next request asks
		// for the page after it.
		currentPage++;
		// 判断列表数据是否更新
		if (tempOrderList != null && tempOrderList.size() > 0) {
			// 将每页数据添加到列表 (by loadingHandler, right before the list is told)
			fetchedRows = tempOrderList;
		}
		
		 //判断当前页内容是否为空
		if(orderList==null){
			flag = false;
		}
		// Example: with 20 rows shown, 5 fetched and size 25, loaded is 25, which equals size, so
		// flag becomes false.
		int loaded = orderList.size() + fetchedRows.size();
		if(orderList!=null && loaded>0){
			//已加载全部数据
			if(loaded==size){
				flag = false;
			}
		}
		
	}

	@Override
	protected void onResume() {
		// The exit flag comes from the superclass; when it is set, it is cleared and the activity
		// closes before the portrait lock is applied.
		if (exit) {
			exit = false;
			finish();
		}

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//最大页
		int maxPage = size / pageSize;
		// maxPage is size divided by pageSize, rounded up: size 25 gives 2 plus 1, so 3; size 0
		// gives 0, so only the isFirst path can load.
		if(size % pageSize !=0){
			maxPage++;
		}
		this.last_item_position = (firstVisibleItem + visibleItemCount - 1);
		int lastItemPst = listView.getLastVisiblePosition();
		// 判断必须是滚动到底部时加载
		if ((lastItemPst + 1 == totalItemCount || isFirst) 
				&& (lastItemPst + 1 == totalItemCount || isFirst)
				&& (totalItemCount > 0 || isFirst)) {
			// t is the number of pages already shown, rounded up, plus one, so it is the page
			// about to be asked for. With 10 items t becomes 2, and 2 <= 3 allows a load. The
			// loading footer is no item.
			int items = totalItemCount - listView.getFooterViewsCount();
			int t = 0;
			if ((items % pageSize) == 0) { // 判断分页数，并加上数据默认一页
				t = items / pageSize;
			} else {
				t = (items / pageSize) + 1;
			}
			t = t + 1;
			if ((t <= maxPage && loadFinished) || isFirst) {
				loadFinished = false;
				isFirst = false;
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(loadingView); //添加底部提示信息
				}
				// A modal dialog with no progress value covers each load until loadingHandler
				// cancels it.
				progressDialog = ProgressDialog.show(BaoDanHistoryList.this, "示例出行", 
						"数据获取中....", true);
				// The request runs off the UI thread. Message 1 is sent even when it throws, so the
				// dialog closes and loadFinished is set again.
				new Thread(new Runnable(){
					@Override
					public void run(){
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
	
	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * there and can touch the views and orderList.
	 */
	Handler loadingHandler = new Handler() {  
        public void handleMessage(Message msg) {  
            try {
            	switch (msg.what) {
    				case 1:
    					orderList.addAll(fetchedRows);
    					// fetchedRows gets a new empty list so the next page starts empty and
    					// these rows are never added twice.
    					fetchedRows = new ArrayList<HashMap<String, Object>>();
    					// currentPage has already moved past the page just loaded, so after the
    					// first page this is 2 * 10 = 20.
    					customadapter.count = currentPage * pageSize;
    					listView.removeFooterView(loadingView);
    					// The list is hidden while the adapter is told to refresh.
    					listView.setVisibility(View.GONE);
    					customadapter.notifyDataSetChanged();
    					listView.setVisibility(View.VISIBLE);
    					// This drops any message 1 still in the queue, so one load causes only one
    					// refresh.
    					loadingHandler.removeMessages(1);
    					isLoading = false;
    					progressDialog.cancel();
    					loadFinished = true;
    					break;
    			}
            } catch (Exception e) {
				e.printStackTrace();
			}
        }  
    };

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动时发生改变的动作
		if (last_item_position == customadapter.getCount()) {
		
		}
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		// 点击底部加载提示时不处理
		if (position >= orderList.size()) {
			return;
		}
		
		// The "id" value must be a Long; as a string a null id becomes "null".
		Long orderId = (Long) orderList.get(position).get("id");
		
		Intent intent = new Intent();
		intent.setClass(BaoDanHistoryList.this, BaoDanHistoryDetail.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderId", "" + orderId);
        intent.putExtras(bundle);
		startActivity(intent);
		                   
	}

	// 下拉框监听
	class SpinnerSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * The ViewHolder caches a row's text views so that a recycled row needs no new findViewById
	 * lookups.
	 */
	private class ViewHolder {
		TextView addTimeTv;
		TextView endLocationTv;
		TextView driverNameTv;
		TextView bandanTimeTv;
		TextView moneyTv;
		TextView start_addr_tv;
	}

	/**
	 * getCount returns the current size of the list given to the constructor (orderList here), and
	 * getItem and getItemId both return the position itself.
	 */
	class CustomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List list;
		int count;

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public CustomAdapter(Context context, List list) {
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh row is inflated only when the list has no recycled view to hand back;
			// otherwise the holder stored in the view's tag is used again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.baodan_cell, null);
				holder = new ViewHolder();
				holder.addTimeTv = (TextView) convertView.findViewById(R.id.addTimeTv);
				holder.endLocationTv = (TextView) convertView.findViewById(R.id.endLocationTv);
				holder.driverNameTv = (TextView) convertView.findViewById(R.id.driverNameTv);
				holder.bandanTimeTv = (TextView) convertView.findViewById(R.id.bandanTimeTv);
				holder.moneyTv = (TextView) convertView.findViewById(R.id.moneyTv);
				holder.start_addr_tv = (TextView) convertView.findViewById(R.id.start_addr_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row's values must be Strings or null; a null value leaves that text view empty.
			Map m = (Map) list.get(position);
			String endAddr = (String) m.get("end_addr");
			String bd_no = (String) m.get("bd_no");
            String customer_name = (String) m.get("customer_name");
			holder.addTimeTv.setText(bd_no);
			holder.endLocationTv.setText(endAddr);
			holder.driverNameTv.setText(customer_name);
			
			//客户开始报单的时间
			String bandanTime = (String) m.get("bandanTime");
			holder.bandanTimeTv.setText(bandanTime);
			
			//报单金额
			String money = (String) m.get("money");
			holder.moneyTv.setText(money);
			
			String  start_addr = (String) m.get("start_addr");
			holder.start_addr_tv.setText(start_addr);

			return convertView;
		}

	}

	// listview的点击事件
	class listViewLitongOnclickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> list, View view, int position,
				long id) {
		}
	}

}
