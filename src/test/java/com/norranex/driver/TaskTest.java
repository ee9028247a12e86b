/*
 * Robolectric tests of a driver's task screens against ServerTest's fake server: the paged task
 * list, a task's detail screen where service is started and stopped, the paged list of service
 * orders, and OrderService.saveOrder. The tests change the server by editing its tables directly.
 * row returns the live row object, so putting a new id into it hides the task from the server, and
 * reading it after a request shows what the server stored. Paging is driven by selecting the last
 * task row. GPS movement goes through the LocationManager shadow, with the main looper's clock
 * advanced by hand.
 */
package com.norranex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norranex.net.OrderService;
import com.norranex.po.Order;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TaskTest extends ServerTest {

	/** Gives the seeded task's driver ten more tasks, older than his seeded ones. */
	static void tenMoreTasks(long seeded) throws Exception {
		// Each copy is a deep copy made through toString, so the seeded row stays untouched.
		// Copies get ids 201 to 210 and start addresses 起点0 to 起点9. Appending n to the time prefix
		// gives days 10 to 19, so copy 0 is the oldest of all and sorts last in a newest-first
		// list.
		for (int n = 0; n < 10; n++) {
			server.table("tasks").put(new JSONObject(row("tasks", "id", seeded).toString()).put("id", 201 + n)
					.put("start_addr", "起点" + n).put("add_time", "2026-11-1" + n + " 08:00:00"));
		}
	}

	/**
	 * Joins a list row's start, end, driver-name and add-time texts with "|", so one assertion
	 * checks a whole row.
	 */
	static String cell(View row) {
		return text(row, R.id.start_addr_tv) + "|" + text(row, R.id.endLocationTv) + "|" + text(row, R.id.driverNameTv) + "|"
				+ text(row, R.id.addTimeTv);
	}

	@Test
	public void moreTasksPagesToTheLastPageAndARowOpensItsDetail() throws Exception {
		tenMoreTasks(104); // driver 4: 11 tasks
		loginAs("13800000004", 4);
		IndexUI index = Robolectric.setupActivity(IndexUI.class);
		index.findViewById(R.id.more_paidan).performClick();
		PaiDanListUI ui = open(index, PaiDanListUI.class);
		PullDownView pull = ui.findViewById(R.id.pull_down_view);
		ListView lv = pull.getListView();
		waitUntil(() -> lv.getChildCount() > 1);
		assertEquals(11, lv.getCount()); // a page of ten and the footer
		// The newest task, 104, comes first, and the list shows add_time only to the minute.
		assertEquals("东直门|首都机场|13900000003|2026-12-04 07:00", cell(lv.getChildAt(0)));

		// Selecting the last task row scrolls to the end, which loads the next page. That page
		// holds only copy 0, fewer than ten, so the footer turns to the last-page text and the
		// count becomes 11 tasks plus the footer, 12.
		lv.setSelection(lv.getCount() - 2);
		waitUntil(() -> "已经是最后一页".equals(text(pull, R.id.pulldown_footer_text)));
		assertEquals(12, lv.getCount());
		// Position 10 may be off screen, so its row is built from the adapter rather than taken
		// from the ListView's children.
		assertEquals("起点0|首都机场|13900000003|2026-11-10 08:00", cell(lv.getAdapter().getView(10, null, lv)));

		// Scrolling back and waiting until position 0 is first visible makes getChildAt(0) the row
		// of task 104 again.
		lv.setSelection(0);
		waitUntil(() -> lv.getFirstVisiblePosition() == 0);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent toDetail = shadowOf(ui).getNextStartedActivity();
		assertEquals(PaiDanDetailUI.class.getName(), toDetail.getComponent().getClassName());
		assertEquals(104L, toDetail.getLongExtra("taskId", 0));
	}

	@Test
	public void taskListEndsWhenTheServerFailsOnTheFirstOrAFurtherPage() throws Exception {
		tenMoreTasks(104);
		loginAs("13800000004", 4);
		PaiDanListUI ui = Robolectric.setupActivity(PaiDanListUI.class);
		PullDownView pull = ui.findViewById(R.id.pull_down_view);
		ListView lv = pull.getListView();
		waitUntil(() -> lv.getChildCount() > 1);
		// From here every task request fails. The list then ends paging with the last-page text
		// and keeps its ten rows and footer, adding nothing.
		server.db.remove("tasks"); // the server fails from here on
		lv.setSelection(lv.getCount() - 2);
		waitUntil(() -> "已经是最后一页".equals(text(pull, R.id.pulldown_footer_text)));
		assertEquals(11, lv.getCount());

		// A list whose very first request fails shows the last-page footer alone, a count of 1.
		PaiDanListUI failed = Robolectric.setupActivity(PaiDanListUI.class);
		PullDownView none = failed.findViewById(R.id.pull_down_view);
		waitUntil(() -> "已经是最后一页".equals(text(none, R.id.pulldown_footer_text)));
		assertEquals(1, none.getListView().getCount());
	}

	/** Sends a GPS fix once the clock is past the scan span, so the LocationManager passes it on. */
	static void fix(LocationManager lm, double lat) {
		// Each call moves the clock one second, and that is what the service timer counts: three
		// calls give 00:00:03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(116.404);
		l.setTime(System.currentTimeMillis());
		// Both timestamps are taken after the advance, so each location is stamped one second
		// after the one before.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		// The client listens on the main looper, so this runs the queued callbacks and the screen
		// has updated before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void servingATaskRecordsStartTimeAndDistanceThenOpensSettlement() throws Exception {
		loginAs("13800000001", 1);
		// The detail screen takes the task id as the taskId extra; 101 is driver 1's open task.
		PaiDanDetailUI ui = Robolectric.buildActivity(PaiDanDetailUI.class, new Intent().putExtra("taskId", 101L)).setup().get();
		View v = ui.getWindow().getDecorView();
		// Details arrive asynchronously, so a non-empty start address marks the load as done.
		waitUntil(() -> text(v, R.id.start_addrTv).length() > 0);
		assertEquals("国贸|望京|13900000001|2026-12-01 09:30:00|电话预约", text(v, R.id.start_addrTv) + "|" + text(v, R.id.endAddrTv)
				+ "|" + text(v, R.id.mpTv) + "|" + text(v, R.id.subscribeTv) + "|" + text(v, R.id.sourceTv));

		// Starting service sets the server row's status to "7" and a start_time, and swaps in the
		// stop button.
		ui.findViewById(R.id.startBtn).performClick();
		waitUntil(() -> ui.findViewById(R.id.stopBtn).getVisibility() == View.VISIBLE);
		JSONObject task = row("tasks", "id", 101);
		assertEquals("7", task.getString("status"));
		assertTrue(task.getString("start_time").length() > 0);

		LocationManager lm = (LocationManager) ui.getSystemService(Context.LOCATION_SERVICE);
		// One metre of latitude in degrees: 1 / 6378137 radians on a sphere of that radius, about
		// 0.000009 degrees. Moving 100 and then 50 such steps north gives legs of 100 m and 50 m,
		// which the screen sums to 150米.
		double metre = Math.toDegrees(1 / 6378137.0);
		fix(lm, 39.915);
		fix(lm, 39.915 + 100 * metre);
		fix(lm, 39.915 + 150 * metre);
		assertEquals("00:00:03", text(v, R.id.timerTv));
		assertEquals("150米", text(v, R.id.allDistanceID));

		// Stopping hands the task on to UPay4CashUI with its id as orderId. The server row gets
		// second 3, all_distance 150 and status "8".
		ui.findViewById(R.id.stopBtn).performClick();
		waitUntil(() -> shadowOf(ui).peekNextStartedActivity() != null);
		Intent toPay = shadowOf(ui).getNextStartedActivity();
		assertEquals(UPay4CashUI.class.getName(), toPay.getComponent().getClassName());
		assertEquals(101L, toPay.getLongExtra("orderId", 0));
		// task is the server's live row, so these reads show what the stop request wrote.
		assertEquals(3, task.getInt("second"));
		assertEquals(150, task.getDouble("all_distance"), 0.01);
		assertEquals("8", task.getString("status"));

		// Reopened after the stop, the detail screen shows the done status and hides the start
		// button.
		PaiDanDetailUI again = Robolectric.buildActivity(PaiDanDetailUI.class, new Intent().putExtra("taskId", 101L)).setup().get();
		waitUntil(() -> text(again.getWindow().getDecorView(), R.id.statusTv).equals("派单已完成"));
		assertEquals(View.GONE, again.findViewById(R.id.startBtn).getVisibility());
	}

	@Test
	public void refusedStartOrStopToastsAndCanBeRetried() throws Exception {
		loginAs("13800000001", 1);
		PaiDanDetailUI ui = Robolectric.buildActivity(PaiDanDetailUI.class, new Intent().putExtra("taskId", 101L)).setup().get();
		JSONObject task = row("tasks", "id", 101);
		View start = ui.findViewById(R.id.startBtn), stop = ui.findViewById(R.id.stopBtn);

		// Renaming the row makes the server miss task 101, so the start request is refused.
		// Afterwards start is enabled again and stop is still hidden, which lets the retry with
		// the restored id go through.
		task.put("id", 9101); // the server no longer knows task 101
		start.performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("开始服务失败，请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(start.isEnabled() && stop.getVisibility() == View.GONE);
		task.put("id", 101);
		start.performClick();
		waitUntil(() -> stop.getVisibility() == View.VISIBLE);

		// Clearing the start toast means the wait below is met only by the stop toast.
		ShadowToast.reset();
		task.put("id", 9101);
		stop.performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("结束服务失败，请重试", ShadowToast.getTextOfLatestToast());
		// A refused stop keeps its button enabled and starts no settlement screen.
		assertTrue(stop.isEnabled() && shadowOf(ui).peekNextStartedActivity() == null);
		task.put("id", 101);
		stop.performClick();
		waitUntil(() -> shadowOf(ui).peekNextStartedActivity() != null);
		assertEquals("8", task.getString("status"));
	}

	@Test
	public void serviceOrdersPageAndOpenDoneOrOpenTasks() throws Exception {
		tenMoreTasks(101); // driver 1: 13 tasks
		loginAs("13800000001", 1);
		MoreUI more = Robolectric.setupActivity(MoreUI.class);
		((ViewGroup) more.findViewById(R.id.tableView)).getChildAt(0).performClick();
		ListView lv;
		ServiceOrderList ui;
		synchronized (server) { // the first page waits: the list holds only its loading row
			ui = open(more, ServiceOrderList.class);
			lv = ui.findViewById(android.R.id.list);
			// Tapping the loading row, position 0, starts nothing.
			lv.performItemClick(null, 0, 0);
			assertNull(shadowOf(ui).getNextStartedActivity());
		}
		// Leaving the synchronized block lets the first page through.
		waitUntil(() -> lv.getChildCount() > 1);
		// Unlike the task list, this count has no footer: it is the ten rows of one page.
		assertEquals(10, lv.getCount());
		assertEquals("三里屯|亦庄|13900000001|2026-12-03 22:05", cell(lv.getChildAt(0)));
		// Selecting position 9, the last row, loads the next page with the three remaining tasks,
		// giving 13.
		lv.setSelection(9);
		waitUntil(() -> lv.getCount() == 13);
		// Position 12 is copy 0, the oldest. Its end is 望京 because copies of task 101 keep 101's
		// end address.
		assertEquals("起点0|望京|13900000001|2026-11-10 08:00", cell(lv.getAdapter().getView(12, null, lv)));

		lv.setSelection(0);
		waitUntil(() -> lv.getFirstVisiblePosition() == 0);
		// The list picks the screen by task state: done task 102 opens PaiDanDetailSuccessUI and
		// open task 101 opens PaiDanDetailUI, both with taskId.
		lv.performItemClick(lv.getChildAt(1), 1, 1); // task 102, done
		Intent toDone = shadowOf(ui).getNextStartedActivity();
		assertEquals(PaiDanDetailSuccessUI.class.getName(), toDone.getComponent().getClassName());
		assertEquals(102L, toDone.getLongExtra("taskId", 0));
		PaiDanDetailSuccessUI done = Robolectric.buildActivity(PaiDanDetailSuccessUI.class, toDone).setup().get();
		waitUntil(() -> text(done.getWindow().getDecorView(), R.id.statusTv).equals("派单已完成"));

		lv.performItemClick(lv.getChildAt(2), 2, 2); // task 101, open
		Intent toOpen = shadowOf(ui).getNextStartedActivity();
		assertEquals(PaiDanDetailUI.class.getName(), toOpen.getComponent().getClassName());
		assertEquals(101L, toOpen.getLongExtra("taskId", 0));
	}

	@Test
	public void saveOrderStoresTheOrderOnTheServer() throws Exception {
		Order po = new Order();
		po.setStartAddr("国贸");
		po.setEndAddr("首都机场");
		po.setMp("13900000009");
		// saveOrder returns "1" here, and the order lands in the server's orders table, where it
		// is found by its mp.
		assertEquals("1", OrderService.saveOrder(po));
		JSONObject saved = row("orders", "mp", "13900000009");
		assertEquals("国贸|首都机场", saved.getString("start_addr") + "|" + saved.getString("end_addr"));
	}
}
