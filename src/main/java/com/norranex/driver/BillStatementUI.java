/*
 * Shows the driver's bill statement as a paged list inside a pull-down view. Each load runs on a
 * new worker thread. The thread reads the driver id from the "userInfo" preferences, fetches one
 * page through BillStatementDao and posts the rows to mUIHandler on the main thread. The handler
 * appends the rows for the first load and for fetch-more, replaces them for a refresh, and then
 * tells the adapter and the pull-down view. The adapter holds the same list object as the
 * activity, so the handler's changes reach the screen through notifyDataSetChanged.
 */
package com.norranex.driver;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norranex.net.BillStatementDao;
import com.norranex.po.BillStatePO;

import java.util.ArrayList;
import java.util.List;

public class BillStatementUI extends Activity implements PullDownView.OnPullDownListener,
		AdapterView.OnItemClickListener {

	/**
	 * These codes are also the argument to loadData, which uses them to pick the handler branch; 7
	 * is the extra code for an empty further page.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 2;
	private static final int WHAT_DID_MORE = 1;

	private Handler mUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// Added on the main thread, right before the list is told: a layout in between
				// would find the adapter changed behind its back.
				list.addAll((List<BillStatePO>) msg.obj);
				// Only a non-empty list is announced to the adapter, but notifyDidLoad is called
				// either way, including for an empty first page.
				if (list != null && list.size() > 0) {
					mAdapter.notifyDataSetChanged();
				}
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_MORE:
				list.addAll((List<BillStatePO>) msg.obj);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidMore();
				break;
			case WHAT_DID_REFRESH:
				// A refresh drops every row first, because currentPage was reset to 0 and the
				// answer is page 1 again.
				list.clear();
				list.addAll((List<BillStatePO>) msg.obj);
				mAdapter.notifyDataSetChanged();
				mPullDownView.notifyDidRefresh();
				break;
			// Reached when a fetch-more page comes back empty: the footer spinner is hidden and
			// its text is set to a last-page notice, with no rows added and no notifyDidMore call.
			case 7:
				TextView t = (TextView) mPullDownView
						.findViewById(R.id.pulldown_footer_text);
				ProgressBar pulldown_footer_loading = (ProgressBar) mPullDownView
						.findViewById(R.id.pulldown_footer_loading);
				// Both footer views are null-checked because findViewById returns null when the id
				// is not in mPullDownView's tree.
				if (pulldown_footer_loading != null) {
					pulldown_footer_loading.setVisibility(View.INVISIBLE);
				}
				if (t != null) {
					t.setText("已经是最后一页");
				}
				break;
			}

		}
	};
	private List<BillStatePO> list;
	private CustomAdapter mAdapter;
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Last page requested; the loader threads write it and onRefresh resets it to 0.
	 */
	int currentPage;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window myWindow = this.getWindow();
		myWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.bill_statement);
		// Must exist before CustomAdapter is built, since the adapter keeps this same reference.
		list = new ArrayList<BillStatePO>();

		TextView backBtn = (TextView) this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					BillStatementUI.this.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mPullDownView = (PullDownView) findViewById(R.id.pull_down_view);
		mPullDownView.setOnPullDownListener(this);

		mListView = mPullDownView.getListView();
		mListView.setOnItemClickListener(this);
		mAdapter = new CustomAdapter(this, list);
		mListView.setAdapter(mAdapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		this.loadData(WHAT_DID_LOAD_DATA);
		NorraNexApplication.getInstance().addActivity(BillStatementUI.this);
	}

	/** Fetches the page after currentPage and answers with what, or with 7 when a further page is empty. */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			public void run() {
				BillStatementDao dao = new BillStatementDao();
				// currentPage starts at 0 (a refresh sets it back) and is incremented before the
				// request, so the first call asks for page 1, the next for page 2.
				currentPage++;
				SharedPreferences preferences = getSharedPreferences("userInfo",
						Activity.MODE_PRIVATE);
				// Falls back to 0 when no driver id was stored, and that 0 is sent to the DAO as
				// is.
				Long driverId = preferences.getLong("driverId", 0L);
				List<BillStatePO> tmp = dao.findMyBillStatePage(driverId,
						currentPage);
				// The rows travel in the message, whose handler adds them to the list the adapter
				// holds and then calls notifyDataSetChanged.
				Message msg = mUIHandler.obtainMessage(
						what == WHAT_DID_MORE && tmp.isEmpty() ? 7 : what, tmp);
				msg.sendToTarget();
			}
		}).start();
	}

	public void onRefresh() {
		// Resetting before the load makes the next request ask for page 1, and the handler's
		// refresh branch then replaces the rows instead of appending.
		currentPage = 0;
		loadData(WHAT_DID_REFRESH);
	}

	public void onMore() {
		loadData(WHAT_DID_MORE);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Its count follows the activity's list directly, so each handler change shows after
	 * notifyDataSetChanged.
	 */
	class CustomAdapter extends BaseAdapter {

		int count;
		private LayoutInflater mInflater;
		private List<BillStatePO> _list;

		public int getCount() {
			return _list.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the row; code that needs the BillStatePO
			// must read the list.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public CustomAdapter(Context context, List list) {
			mInflater = LayoutInflater.from(context);
			_list = list;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// A row view is inflated only when none is offered for reuse, and its text views are
			// cached in a ViewHolder tag so recycled views skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.comment_cell, null);
				holder = new ViewHolder();
				holder.addTimeTv = (TextView) convertView
						.findViewById(R.id.addTimeTv);
				holder.inMoneyTv = (TextView) convertView
						.findViewById(R.id.inMoneyTv);
				holder.outMoneyTv = (TextView) convertView
						.findViewById(R.id.outMoneyTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BillStatePO m = _list.get(position);
			holder.addTimeTv.setText(m.getAddTime());
			holder.inMoneyTv.setText(m.getInMoney());
			return convertView;
		}
	}

	private class ViewHolder {
		TextView addTimeTv;
		TextView inMoneyTv;
		TextView outMoneyTv;
	}

}
