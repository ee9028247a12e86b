/*
 * Shows the details of one dispatched task whose id arrives as the "taskId" intent extra. onCreate
 * opens a progress dialog and starts a worker thread that calls updateCurrendData, which copies
 * the map from PaidanService.loadMyTaskDetail into this activity's fields, then posts message 1 to
 * loadingHandler, or message 2 if anything threw. On the main thread, message 1 turns "null"
 * strings into empty ones, fills the labels, wires the return button by baodan_flag and closes the
 * dialog. Message 2 closes the dialog and shows a failure toast. The fields are written on the
 * worker thread and read only after the message arrives.
 */
package com.norranex.driver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.PaidanService;

import java.util.Map;

/**
 * 我的订单详情界面（报单）
 */
public class PaiDanDetail4BDUI extends CommonActivity {
	LinearLayout mainLL;
	LinearLayout statusLL;

	FrameLayout mMapViewContainer = null;

	private TextView statusTv;

	TextView acceptBtn, stopBtn, startBtn, returnBtn;
	LinearLayout acceptLL;

	// 派单信息
	Long taskId;
	String start_addr;
	String mp;
	String money;
	String memo;
	Integer sourceFlag;
	String customer_name;
	String end_addr;
	String addTime;
	String arrive_time;
	String arriveTime;
	String status;
	TextView arriveTv, start_addrTv, endAddrTv, sourceTv, subscribeTv, mpTv,
			moneyTv;
	String pai_flag;
	Long id;
	String baodan_flag;
	int h;
	int m;
	double lantitude;
	double longitude;

	/**
	 * On message 1 this drops any further queued message 1 and shows statusLL; no code in this
	 * class sends it.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {// 处理消息
			int id = msg.what;// 获取消息
			if (id == 1) {
				loginHandler.removeMessages(1);
				statusLL.setVisibility(View.VISIBLE);
			}
		}
	};

    TextView allDistanceID;

	ProgressDialog progressDialog;

	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {// 处理消息
			try {
				int what = msg.what;// 获取消息
				if (what == 1) {
					// 初始化界面显示信息
					if ("null".equals(arrive_time)) {
						arrive_time = "";
					}
					if (arrive_time != null && arrive_time.length() > 0) {
						arriveTv.setText(arrive_time);

					}
					if ("null".equals(start_addr)) {
						start_addr = "";
					}
					if (start_addr != null && start_addr.length() > 0) {
						start_addrTv.setText(start_addr);
					}

					// sourceFlag 1 or 2 gives the phone-booking label and any other positive value
					// gives the system-dispatch label. If the flag is null or zero or less, the
					// system-dispatch label is used only when start_addr is non-empty; otherwise
					// the label is left as laid out.
					if (sourceFlag != null && sourceFlag > 0) {
						if (sourceFlag == 1 || sourceFlag == 2) {
							sourceTv.setText("电话预约");
						} else {
							sourceTv.setText("系统派单");
						}
					} else if (start_addr != null && start_addr.length() > 0) {
						sourceTv.setText("系统派单");
					}

					// Unlike the other fields, a real null end_addr is also turned into "", so the
					// length check below cannot throw.
					if (end_addr == null || "null".equals(end_addr)) {
						end_addr = "";
					}
					if (end_addr != null && end_addr.length() > 0) {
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
					}
					// Only the exact string "1" makes the return button simply close the screen.
					// Any other value, null included, makes it open BaoDanUI with the loaded id as
					// "order_id".
					if ("1".equals(baodan_flag)) {
						returnBtn.setText("返回");
						returnBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								finish();
							}
						});
					} else {
						returnBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								intent.setClass(PaiDanDetail4BDUI.this,
										BaoDanUI.class);
								intent.putExtra("order_id", id);
								startActivity(intent);
							}
						});
					}

					// The dialog is closed here, after the fields are filled, or on message 2.
					progressDialog.dismiss();
				} else if (what == 2) {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "数据获取失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	int flag = 0;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {// 处理消息
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paidan_detail_4_bd);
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
		mainLL = (LinearLayout) findViewById(R.id.mainLL);
		statusLL = (LinearLayout) findViewById(R.id.statusLL);

		// getExtras() must not be null or this throws; a missing "taskId" key yields 0.
		taskId = this.getIntent().getExtras().getLong("taskId");

		// The indeterminate dialog stays up until loadingHandler handles message 1 or 2, which are
		// the only places that dismiss it.
		progressDialog = ProgressDialog.show(PaiDanDetail4BDUI.this, "道宽代驾",
				"数据获取中....", true);

		// Loading runs off the main thread. Message 1 is posted if updateCurrendData returns, and 2
		// if it throws. The handler runs on the main thread only after onCreate returns, so
		// the view lookups below still finish first.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					updateCurrendData(taskId);
					loadingHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					loadingHandler.sendEmptyMessage(2);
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
		moneyTv = (TextView) findViewById(R.id.moneyTv);

		// 按钮
		acceptBtn = (TextView) findViewById(R.id.acceptBtn);
		acceptLL = (LinearLayout) findViewById(R.id.acceptLL);

		// INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
		TextView more_bandan_btn = (TextView) findViewById(R.id.more_bandan_btn);
		more_bandan_btn.setVisibility(View.INVISIBLE);

		returnBtn = (TextView) findViewById(R.id.returnBtn);

		NorraNexApplication.getInstance().addActivity(this);
	}

	/**
	 * Runs on the worker thread. Each value is cast to its expected type, and a mismatch throws
	 * ClassCastException; a task that could not be loaded (null) throws NullPointerException. The
	 * caller catches either and posts message 2.
	 */
	private void updateCurrendData(Long taskId) {

		// A null map from the service fails at the first get, which the caller turns into message
		// 2. The key "add_time" fills addTime; the other keys match their field names.
		Map<String, Object> m = PaidanService.loadMyTaskDetail(taskId);
		start_addr = (String) m.get("start_addr");
		mp = (String) m.get("mp");
		money = (String) m.get("money");
		memo = (String) m.get("memo");
		sourceFlag = (Integer) m.get("sourceFlag");
		customer_name = (String) m.get("customer_name");
		end_addr = (String) m.get("end_addr");
		addTime = (String) m.get("add_time");
		arrive_time = (String) m.get("arrive_time");
		status = (String) m.get("status");
		pai_flag = (String) m.get("pai_flag");
        // This id is sent to BaoDanUI as "order_id" when baodan_flag is not "1", so the value must
        // be a Long, not an Integer.
        id = (Long)m.get("id");
        baodan_flag = (String)m.get("baodan_flag");
	}
}
