/*
 * Sends the feedback text, the contact text and the saved account through SuggestService on a
 * worker thread, and reports the outcome on the main thread. A tap on sendSuggest reads contentEt,
 * and the worker calls updateCurrendData. The worker posts 1 when saveSuggest returns true and 2
 * when it returns false. loadingHandler then either thanks the user and closes the screen, or
 * shows a failure toast and keeps the input.
 */
package com.norranex.driver;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norranex.net.SuggestService;

/**
 * 建议反馈界面
 * 
 */
public class SuggestUI extends CommonActivity {

	EditText contentEt;

	private TextView linkMp;
	/**
	 * Set in onCreate only when the saved "u" value has exactly 11 characters; otherwise it stays
	 * null and is sent as null.
	 */
	private String validateMp;

	Handler loadingHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				int what = msg.what;
				switch (what) {
				case 1:
					// Clears the contact field right before the screen closes.
					linkMp.setText("");
					Toast toast = Toast.makeText(NorraNexApplication.getInstance().getApplicationContext(),
							"建议已经成功发送，感谢您的建议!", Toast.LENGTH_LONG);
					toast.show();
					finish();
					break;
				// Any code other than 1, which here means 2 from the worker, shows the failure
				// toast and keeps the screen open.
				default:
					Toast ts = Toast.makeText(NorraNexApplication.getInstance().getApplicationContext(), "建议已发送失败!",
							Toast.LENGTH_LONG);
					ts.show();
					break;
				}

			} catch (Exception e) {

			}
		}
	};

	@Override
	protected void onResume() {

		if (exit) {
			exit = false;
			finish();
		}

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

	/**
	 * 保存建议
	 */
	private boolean updateCurrendData(String content, String linkMp, String validateMp) {
		// Called only from the sendSuggest worker thread. A new SuggestService is made for each
		// send, and its boolean picks message 1 or 2.
		SuggestService ss = new SuggestService();
		return ss.saveSuggest(content, linkMp, validateMp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.suggest);

		linkMp = (TextView) findViewById(R.id.linkMp);

		TextView textView = (TextView) findViewById(R.id.tvHeaderTitle);
		textView.setText("意见反馈");

		TextView loginBtn = (TextView) findViewById(R.id.loginBtn);
		if (loginBtn != null)
			loginBtn.setVisibility(View.INVISIBLE);

		// 返回按钮
		TextView back_btn = (TextView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuggestUI.this.finish();
			}
		});

		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		String _mp = sp.getString("u", "");
		// Needs exactly 11 characters, so a 10- or 12-character value leaves validateMp null.
		if (_mp != null && _mp.length() == 11)
			validateMp = _mp;

		contentEt = (EditText) findViewById(R.id.contentEt);

		TextView sendSuggest = (TextView) findViewById(R.id.sendSuggest);
		sendSuggest.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String content = contentEt.getText().toString();
				new Thread(new Runnable() {
					public void run() {
						try {
							// The contact text is read here on the worker thread, while the
							// content was captured at click time.
							boolean flag = updateCurrendData(content, linkMp.getText().toString(), validateMp);
							if (flag) {
								loadingHandler.sendEmptyMessage(1);
							} else
								loadingHandler.sendEmptyMessage(2);
						} catch (Exception e) {
							// An exception posts no message, so the user sees no toast and the
							// screen stays open.
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

		// 取消建议事件
		TextView cancelSuggestTv = (TextView) findViewById(R.id.cancelSuggestTv);
		cancelSuggestTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SuggestUI.this.finish();
			}
		});

		// 添加Activity到堆栈
		NorraNexApplication.getInstance().addActivity(this);
	}
}
