/*
 * Base activity that gives its subclasses an options menu, bottom-bar click listeners and a
 * network check, each leading to other screens of the app. Most listeners reuse the single intent
 * field and change only its target class, so extras one listener puts on it stay there for later
 * launches. Quitting goes through a confirm dialog. The dialog sends status 3 for the stored
 * driver through ChangeStatusService on a worker thread and calls NorraNexApplication's exit.
 */
package com.norranex.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norranex.net.ChangeStatusService;
import com.norranex.tools.Tools;

public class CommonActivity extends Activity implements Runnable {
	/**
	 * Shared by every subclass; CityListUI closes itself on resume while this is true and then
	 * resets it to false.
	 */
	public static boolean exit = false;
	/**
	 * Menu item ids; onOptionsItemSelected matches on them to choose a screen, and EXIT opens the
	 * quit dialog instead.
	 */
	private static final int INDEX = 1;
	private static final int BAODAN = 2;
	private static final int MAP = 3;
	private static final int PAY = 4;
	private static final int JIFEI = 5;
	private static final int EXIT = 6;

	/**
	 * Reused by most listeners: setClass replaces only the target, so the selTab extra added by
	 * ImageViewStatus or ProductListIndex remains on later launches made with it.
	 */
	public Intent intent = new Intent();
	public Handler handler = new Handler();
	private int i = 0;
	public ImageView imageViewIndex = null;
	public TextView productListText = null;
	public ProductListIndex productListIndex = new ProductListIndex();
	public TextView productTypeText = null;
	public ImageView imageViewType = null;
	public ImageView imageViewShooping = null;
	public TextView textViewShooping = null;
	public TextViewShooping textViewShoopingIndex = new TextViewShooping();
	public ImageView imageViewMyLetao = null;
	public TextView textICenter = null;
	public ImageView imageViewMore = null;
	public ProductTypeText productTypeTextIndex = new ProductTypeText();
	public ImageViewStatus viewIndex = new ImageViewStatus();
	public ImageViewBaodan viewType = new ImageViewBaodan();
	public ImageViewShooping viewShooping = new ImageViewShooping();
	public ImageViewPay viewMyLetao = new ImageViewPay();
	public TextViewMyLetao textI = new TextViewMyLetao();
	public ImageViewJifei viewMore = new ImageViewJifei();
	public ListView listViewAll = null;
	public TextView textViewTitle = null;

	public void checkNetWork() {
		Tools t = new Tools();
		boolean b = t.isNetworkConnected(this);
		if (!b) {
			// The OK button has a null listener, so it only closes the dialog, and the caller
			// carries on regardless.
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("当前网络无法访问，请连接网络...")
					.setPositiveButton("确定", null).show();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, INDEX, 1, R.string.index);
		menu.add(Menu.NONE, BAODAN, 1, R.string.book);
		menu.add(Menu.NONE, MAP, 1, R.string.more);
		menu.add(Menu.NONE, PAY, 1, R.string.record);
		menu.add(Menu.NONE, JIFEI, 1, R.string.advice);
		menu.add(Menu.NONE, EXIT, 1, R.string.exit);
		return super.onCreateOptionsMenu(menu);
	}

	Handler offWorkStatusHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Runs after updateFn in the quit dialog's thread has returned, so exit is called a
			// second time.
			if (msg.what == 1) {
				NorraNexApplication.getInstance().exit();
			}
		}
	};
	class IndexOnclickListener implements View.OnClickListener {
		public void onClick(View v) {

			// Opens MapUI, not IndexUI.
			intent.setClass(CommonActivity.this, MapUI.class);
			startActivity(intent);
		}
	}

	public void ButtomOnclickListenerAll() {

		// imageViewIndex starts null, so a subclass must assign it before calling this.
		imageViewIndex.setOnClickListener(new IndexOnclickListener());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == INDEX) {
			intent.setClass(CommonActivity.this, IndexUI.class);
			startActivity(intent);
		} else if (item.getItemId() == BAODAN) {
			intent.setClass(CommonActivity.this, PaiDanListUI4BaoDan.class);
			startActivity(intent);
		} else if (item.getItemId() == MAP) {
			intent.setClass(CommonActivity.this, MapUI.class);
			startActivity(intent);
		} else if (item.getItemId() == PAY) {
			intent.setClass(CommonActivity.this, PayUI.class);
			startActivity(intent);
		} else if (item.getItemId() == JIFEI) {
			intent.setClass(CommonActivity.this, MoreUI.class);
			startActivity(intent);
		} else if (item.getItemId() == EXIT) {
			openQiutDialog();
		}
		// The superclass result is returned for every item, whether handled here or not.
		return super.onOptionsItemSelected(item);
	}

	private void openQiutDialog() {
		new AlertDialog.Builder(CommonActivity.this)
				.setTitle("道宽代驾")
				.setMessage("是否退出道宽代驾司机端？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread() {
									// These fields are set when the thread object is built on the
									// main thread, so the driver id is read before run starts; it
									// is 0 when none was stored.
									final SharedPreferences preferences = getSharedPreferences("userInfo",
											Activity.MODE_PRIVATE);
									final Long driverId = preferences.getLong("driverId",
											0L);
									public void run() {
										ChangeStatusService s = new ChangeStatusService();
										s.updateFn(driverId, 3);
										offWorkStatusHandler
												.sendEmptyMessage(1);
									}
								}.start();
								// Called at once, without waiting for the thread; the handler
								// calls exit again once updateFn returns.
								NorraNexApplication.getInstance().exit();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).show();
	}

	public void run() {

	}

	class ImageViewJifei implements View.OnClickListener {

		public void onClick(View v) {
			intent.setClass(CommonActivity.this, MoreUI.class);
			startActivity(intent);

		}

	}

	class ImageViewBaodan implements View.OnClickListener {

		public void onClick(View v) {
			// Uses a fresh Intent, so no extras from the shared one are carried over;
			// ImageViewShooping and TextViewShooping do the same.
			startActivity(new Intent(getApplicationContext(),
					PaiDanListUI4BaoDan.class));
		}

	}

	class ImageViewShooping implements View.OnClickListener {

		public void onClick(View v) {
			startActivity(new Intent(getApplicationContext(), MapUI.class));
		}
	}

	class ImageViewPay implements View.OnClickListener {

		public void onClick(View v) {
			intent.setClass(getApplicationContext(), PayUI.class);
			startActivity(intent);

		}
	}

	class ImageViewStatus implements View.OnClickListener {

		public void onClick(View v) {
			// Launched for a result with request code 1, as ProductListIndex also does.
			intent.setClass(CommonActivity.this, IndexUI.class);
			intent.putExtra("selTab", "1");
			startActivityForResult(intent, 1);
		}

	}

	class TextViewMyLetao implements View.OnClickListener {

		public void onClick(View v) {
			intent.setClass(getApplicationContext(), PayUI.class);
			startActivity(intent);
		}
	}

	class TextViewShooping implements View.OnClickListener {

		public void onClick(View v) {
			startActivity(new Intent(getApplicationContext(), MapUI.class));

		}
	}

	class ProductTypeText implements View.OnClickListener {
		public void onClick(View v) {
			// Sets no target itself, so it starts whatever class the shared intent last held.
			startActivity(intent);
		}

	}

	class ProductListIndex implements View.OnClickListener {

		public void onClick(View v) {
			intent.setClass(CommonActivity.this, IndexUI.class);
			intent.putExtra("selTab", "1");
			startActivityForResult(intent, 1);
		}

	}
}
