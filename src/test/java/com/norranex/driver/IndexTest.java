/*
 * Drives the driver's main screen IndexUI and the MoreUI screen under Robolectric against the
 * shared server from ServerTest, then reads the server's rows to see what each tap or GPS fix
 * sent. openIndex stores a login, builds IndexUI and puts a RecordingTimer into its private mTimer
 * field, so the screen's periodic location sending is captured instead of run. fix pushes
 * simulated GPS fixes through the shadow LocationManager, and driver and at read the driver row
 * back. The tests cover the status buttons, the balance check, location storage, navigation from
 * the bottom bar, menu and MoreUI table, and quitting.
 */
package com.norranex.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class IndexTest extends ServerTest {

	/** Keeps what IndexUI schedules instead of running it. */
	static class RecordingTimer extends Timer {
		/**
		 * The last task handed to schedule; it stays null until IndexUI schedules something, and
		 * the tests poll it with waitUntil.
		 */
		volatile TimerTask task;
		/**
		 * -1 in delay or period means schedule was never called on this timer.
		 */
		volatile long delay = -1;
		volatile long period = -1;
		volatile boolean cancelled;

		/**
		 * Passing true makes the timer's thread a daemon, so it cannot keep the test JVM running;
		 * it never gets a task because schedule below does not call super.
		 */
		RecordingTimer() {
			super(true);
		}

		/**
		 * Records the cancel so a test can check that destroying IndexUI stops the timer; super
		 * still runs so the thread ends.
		 */
		@Override
		public void cancel() {
			cancelled = true;
			super.cancel();
		}

		/**
		 * Only this fixed-delay overload is captured: the task is kept and not run, so a test runs
		 * it by hand with task.run().
		 */
		@Override
		public void schedule(TimerTask task, long delay, long period) {
			this.task = task;
			this.delay = delay;
			this.period = period;
		}
	}

	/**
	 * Replaced on every openIndex call, so it always belongs to the newest IndexUI; shown is that
	 * screen's controller and is used to drive it through pause, stop and destroy.
	 */
	private RecordingTimer timer;
	private ActivityController<IndexUI> shown;

	/** Logs the driver in and opens IndexUI; its balance check waits on the server until the timer is swapped. */
	private IndexUI openIndex(String mp, long driverId) throws Exception {
		// The login preferences must exist before setup runs the screen's lifecycle.
		loginAs(mp, driverId);
		timer = new RecordingTimer();
		synchronized (server) {
			// setup takes the activity through create, start and resume, which is when the screen
			// starts its work.
			shown = Robolectric.buildActivity(IndexUI.class).setup();
			IndexUI index = shown.get();
			// Reflection depends on the exact field name; if it changes, getDeclaredField throws
			// NoSuchFieldException and every test using openIndex fails.
			Field f = IndexUI.class.getDeclaredField("mTimer");
			f.setAccessible(true);
			f.set(index, timer);
			return index;
		}
	}

	/**
	 * Wraps the checked exception so the lookup can be used inside the BooleanSupplier lambdas
	 * given to waitUntil. The returned object is the server's own row: putting values on it
	 * changes what the server holds.
	 */
	private static JSONObject driver(long id) {
		try {
			return row("drivers", "id", id);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null for a null dialog so waitUntil can poll before any dialog exists;
	 * String.valueOf turns the CharSequence message into a String that equals can compare.
	 */
	private static String message(AlertDialog d) {
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Moves the main looper clock 60 seconds ahead before each fix, so successive fixes arrive at
	 * later times. For second = 100, the fix time is 100000 ms and the elapsed realtime is
	 * 100000000000 ns. The last idle runs whatever the location callback posted to the main
	 * thread.
	 */
	private static void fix(double longitude, double latitude, long second) {
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(longitude);
		l.setLatitude(latitude);
		l.setAccuracy(10);
		l.setTime(second * 1000);
		l.setElapsedRealtimeNanos(second * 1000000000L);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Exact double comparison works because the tests compare the same literals they sent, such as
	 * 116.5. optDouble gives NaN for a missing field, so at is then false.
	 */
	private static boolean at(long id, double longitude, double latitude) {
		JSONObject d = driver(id);
		return d.optDouble("longitude") == longitude && d.optDouble("latitude") == latitude;
	}

	@Test
	public void statusButtonsConfirmSwitchLooksAndRecordAndOffWorkExits() throws Exception {
		IndexUI index = openIndex("13800000001", 1);
		MoreUI more = Robolectric.setupActivity(MoreUI.class);
		int[] ids = { R.id.idleImg, R.id.busyImg, R.id.off_work_img };
		// Each step holds the button to tap, the question its dialog must ask, the status the
		// server must then record, the three button labels expected afterwards (the chosen one
		// blank) and the drawable the chosen button must show. Off work comes last because
		// confirming it finishes both screens.
		Object[][] steps = {
				{ R.id.busyImg, "您确认开始服务吗?", 2, new String[] { "空闲", "", "下班" }, R.drawable.fuwuzhong },
				{ R.id.idleImg, "您确认自己空闲吗?", 1, new String[] { "", "服务中", "下班" }, R.drawable.kongxian },
				{ R.id.off_work_img, "您确认下班吗?", 3, new String[] { "空闲", "服务中", "" }, R.drawable.xiaban } };
		for (Object[] s : steps) {
			String[] before = new String[3];
			for (int i = 0; i < 3; i++) {
				before[i] = ((TextView) index.findViewById(ids[i])).getText().toString();
			}
			// Read before the taps so that Cancel can be shown to leave the server's status
			// unchanged.
			int status = driver(1).getInt("status");
			// Cancel is tried first on the same button, then OK, so each step checks both branches
			// of one dialog.
			for (int which : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
				index.findViewById((Integer) s[0]).performClick();
				AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(s[1], message(ask));
				tap(ask, which);
				String[] shown = new String[3];
				for (int i = 0; i < 3; i++) {
					View button = index.findViewById(ids[i]);
					shown[i] = ((TextView) button).getText().toString();
					// Backgrounds are checked only after OK: the chosen button gets the step's
					// drawable and the other two get R.drawable.normal.
					if (which == DialogInterface.BUTTON_POSITIVE) {
						assertEquals(ids[i] == (Integer) s[0] ? (Integer) s[4] : R.drawable.normal,
								shadowOf(button.getBackground()).getCreatedFromResId());
					}
				}
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					assertArrayEquals(before, shown);
					assertEquals(status, driver(1).getInt("status"));
				} else {
					assertArrayEquals((String[]) s[3], shown);
					// The status reaches the server asynchronously, so it is polled instead of
					// read once.
					waitUntil(() -> driver(1).optInt("status") == (Integer) s[2]);
				}
			}
			// s[2] is a boxed Integer, so equals(3) compares values; every step except off work
			// must leave both screens running.
			if (!s[2].equals(3)) {
				assertFalse(index.isFinishing() || more.isFinishing());
			}
		}
		waitUntil(() -> index.isFinishing() && more.isFinishing());
	}

	@Test
	public void balanceCheckStartsTimerSendingLastFixOrAlertsFrozenAndLow() throws Exception {
		// With a period of 7 minutes from the server, the timer must be scheduled with delay 0 and
		// period 7 * 60000 = 420000 ms.
		server.db.put("driver_period", 7);
		openIndex("13800000001", 1);
		waitUntil(() -> timer.task != null);
		assertEquals(0, timer.delay);
		assertEquals(7 * 60000L, timer.period);
		fix(116.5, 39.95, 100);
		waitUntil(() -> at(1, 116.5, 39.95));
		fix(116.6, 40.0, 200);
		waitUntil(() -> at(1, 116.6, 40.0));
		// Zeroing the row on the server shows that running the task by hand sends the last fix
		// again, here 116.6 / 40.0.
		driver(1).put("longitude", 0.0).put("latitude", 0.0);
		timer.task.run();
		// Checked right after run with no waiting, so the task finishes its send on the calling
		// thread.
		assertTrue(at(1, 116.6, 40.0));
		shown.pause().stop().destroy();
		assertTrue(timer.cancelled);

		server.db.remove("driver_period"); // the server sets no interval: one minute
		openIndex("13800000001", 1);
		waitUntil(() -> timer.task != null);
		assertEquals(60000L, timer.period);

		// Each case is a seeded driver whose balance check must end in the given alert. openIndex
		// installs a fresh timer, so a null task proves nothing was scheduled for that driver.
		Object[][] refused = {
				{ "13800000002", 2L, "您的账户已经被冻结，清马上联系道宽客服!" },
				{ "13800000004", 4L, "您的账户余额不足，司机账号已冻结，建议您尽快充值!" } };
		for (Object[] c : refused) {
			openIndex((String) c[0], (Long) c[1]);
			waitUntil(() -> c[2].equals(message(ShadowAlertDialog.getLatestAlertDialog())));
			assertNull(timer.task);
		}
	}

	@Test
	public void locationFixesCloseWaitingDialogAndAreStoredAndSaved() throws Exception {
		IndexUI index = openIndex("13800000001", 1);
		// On open, a ProgressDialog is shown and the first fix must close it.
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
		// Copied through toString because driver(4) is the live row; the copy holds driver 4's
		// coordinates from before the fixes, to prove only driver 1's row moves.
		JSONObject other = new JSONObject(driver(4).toString());
		SharedPreferences loc = index.getSharedPreferences("loc", 0);
		double[][] fixes = { { 116.5, 39.95 }, { 116.6, 40.0 } };
		for (int i = 0; i < fixes.length; i++) {
			double[] f = fixes[i];
			fix(f[0], f[1], 100 * (i + 1));
			assertFalse(waiting.isShowing());
			waitUntil(() -> at(1, f[0], f[1]));
			// Coordinates are saved as strings in the "loc" preferences, such as "116.5" from
			// String.valueOf(116.5).
			assertEquals(String.valueOf(f[0]), loc.getString("longitude", ""));
			assertEquals(String.valueOf(f[1]), loc.getString("latitude", ""));
		}
		assertTrue(at(4, other.getDouble("longitude"), other.getDouble("latitude")));
	}

	@Test
	public void bottomBarAndOptionsMenuReachTheFiveScreens() throws Exception {
		// The icons run in the same order as screens, and the same five icons are checked on both
		// IndexUI and MoreUI.
		int[] icons = { R.id.menu_home_img, R.id.menu_brand_img, R.id.menu_shopping_cart_img, R.id.menu_my_letao_img,
				R.id.menu_more_img };
		String[] titles = { "首页", "报单", "地图", "充值", "更多", "退出" };
		Class<?>[] screens = { IndexUI.class, PaiDanListUI4BaoDan.class, MapUI.class, PayUI.class, MoreUI.class };
		Activity[] from = { openIndex("13800000001", 1), Robolectric.setupActivity(MoreUI.class) };
		for (Activity a : from) {
			for (int i = 0; i < screens.length; i++) {
				a.findViewById(icons[i]).performClick();
				// getNextStartedActivity takes each Intent out of the queue, so each assertion
				// sees only the Intent started by this click.
				assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			}
		}
		Menu menu = new RoboMenu(from[0]);
		from[0].onCreateOptionsMenu(menu);
		// The options menu has six items; the first five open the same screens as the bottom bar,
		// and the sixth, 退出, is covered by the quit test.
		assertEquals(titles.length, menu.size());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], menu.getItem(i).getTitle().toString());
		}
		for (int i = 0; i < screens.length; i++) {
			shadowOf(from[0]).clickMenuItem(menu.getItem(i).getItemId());
			assertEquals(screens[i].getName(), shadowOf(from[0]).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void quitByMenuOrBackKeyAsksThenRecordsOffWorkAndExits() throws Exception {
		for (int way = 0; way < 2; way++) {
			// Reset to 1 on each pass because the previous pass leaves the driver at status 3.
			driver(1).put("status", 1);
			IndexUI index = openIndex("13800000001", 1);
			MoreUI other = null;
			for (int which : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
				if (way == 0) {
					// way 0 quits through menu item id 6 and way 1 through the back key; both must
					// ask the same question.
					shadowOf(index).clickMenuItem(6);
				} else {
					index.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
				AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("是否退出道宽代驾司机端？", message(ask));
				// While the dialog is open, nothing has finished and the status on the server is
				// unchanged.
				assertFalse(index.isFinishing());
				assertEquals(1, driver(1).getInt("status"));
				// the status reply waits until a screen opened after the tap is registered
				synchronized (server) {
					tap(ask, which);
					// A MoreUI is opened after each tap; only the one opened after OK is kept in
					// other and must finish together with IndexUI.
					other = Robolectric.setupActivity(MoreUI.class);
				}
			}
			// Effectively final copy, so the lambda can capture it.
			MoreUI last = other;
			waitUntil(() -> index.isFinishing() && last.isFinishing() && driver(1).optInt("status") == 3);
		}
	}

	@Test
	public void moreRowsOpenTheirScreens() throws Exception {
		// MoreUI is opened directly after a login, without going through IndexUI.
		loginAs("13800000001", 1);
		MoreUI more = Robolectric.setupActivity(MoreUI.class);
		UITableView table = more.findViewById(R.id.tableView);
		String[] titles = { "派单列表", "报单记录", "充值记录", "扣款记录", "对账单", "意见反馈", "邀请好友", "关于" };
		Class<?>[] screens = { ServiceOrderList.class, BaoDanHistoryList.class, RechargeUI.class, TransactionLogUI.class,
				BillStatementUI.class, SuggestUI.class, InviteFriendsUI.class, AboutUs.class };
		// The table has exactly the eight rows in titles; each row's text and target screen are
		// checked in the same order.
		assertEquals(titles.length, table.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) table.getChildAt(i)).getText().toString());
			table.getChildAt(i).performClick();
			Intent next = shadowOf(more).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
	}
}
