/*
 * Robolectric tests of the BaoDan flow: the pending task list, a task's detail, the form filled
 * through one small screen per field, the camera and crop round trip, the multipart photo upload,
 * and the history with its server photo. Screens are built from the intents the app starts, and
 * results are handed back by hand. Work on other threads is awaited with waitUntil. Assertions
 * read the test server's tables and stored files directly.
 */
package com.norranex.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norranex.tools.CONSTANTS;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BaoDanTest extends ServerTest {

	/**
	 * The ListView inside the screen's PullDownView.
	 */
	private static ListView rows(PaiDanListUI4BaoDan list) {
		return ((PullDownView) list.findViewById(R.id.pull_down_view)).getListView();
	}

	/**
	 * Opens the pending list from MoreUI and waits until the footer says the last page is reached,
	 * so every row is loaded.
	 */
	private static PaiDanListUI4BaoDan pendingList() {
		MoreUI more = Robolectric.setupActivity(MoreUI.class);
		more.findViewById(R.id.menu_brand_img).performClick();
		PaiDanListUI4BaoDan list = open(more, PaiDanListUI4BaoDan.class);
		waitUntil(() -> "已经是最后一页".equals(text(list, R.id.pulldown_footer_text)));
		return list;
	}

	@Test
	public void pendingTaskOpensDetailWhoseButtonOpensTheForm() {
		loginAs("13800000001", 1);
		PaiDanListUI4BaoDan list = pendingList();
		ListView lv = rows(list);
		// More than one child means the task row and the footer are both there.
		waitUntil(() -> lv.getChildCount() > 1);
		assertEquals(1, lv.getAdapter().getCount() - lv.getFooterViewsCount());
		assertEquals("西单", ((TextView) lv.getChildAt(0).findViewById(R.id.start_addr_tv)).getText().toString());

		// Tapping the task finishes the list and starts its detail.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertTrue(list.isFinishing());
		PaiDanDetail4BDUI detail = open(list, PaiDanDetail4BDUI.class);
		waitUntil(() -> "中关村".equals(text(detail, R.id.endAddrTv)));
		assertEquals("派单已完成", text(detail, R.id.statusTv));
		detail.findViewById(R.id.returnBtn).performClick();
		Intent form = shadowOf(detail).getNextStartedActivity();
		assertEquals(BaoDanUI.class.getName(), form.getComponent().getClassName());
		// The form is opened for the task shown, id 102.
		assertEquals(102L, form.getLongExtra("order_id", 0));

		// For task 103 the button reads 返回 and only closes the screen, starting nothing.
		PaiDanDetail4BDUI reported = Robolectric.buildActivity(PaiDanDetail4BDUI.class,
				new Intent().putExtra("taskId", 103L)).setup().get();
		waitUntil(() -> "返回".equals(text(reported, R.id.returnBtn)));
		reported.findViewById(R.id.returnBtn).performClick();
		assertTrue(reported.isFinishing());
		assertNull(shadowOf(reported).getNextStartedActivity());

		PaiDanDetail4BDUI unknown = Robolectric.buildActivity(PaiDanDetail4BDUI.class,
				new Intent().putExtra("taskId", 999L)).setup().get();
		// Taken before the load fails, so the test can check afterwards that it was dismissed.
		Dialog waiting = ShadowDialog.getLatestDialog();
		waitUntil(() -> "数据获取失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!waiting.isShowing() && !unknown.isFinishing());

		server.db.remove("tasks"); // the server fails
		// A failing server leaves only the footer, so the count minus 1 is 0.
		assertEquals(0, rows(pendingList()).getAdapter().getCount() - 1);
	}

	/** Taps the form's row, checks the field screen it opens, types there and hands back its result. */
	private static Activity fill(BaoDanUI form, int row, Class<? extends Activity> screen, int flag, String... typed) {
		form.findViewById(row).performClick();
		Intent open = shadowOf(form).getNextStartedActivity();
		assertEquals(screen.getName(), open.getComponent().getClassName());
		// Each row passes its own flag, from 100 to 109, so one screen class serves several
		// fields.
		assertEquals(flag, open.getIntExtra("flag", 0));
		Activity item = Robolectric.buildActivity(screen, open).setup().get();
		// WaitItem takes hours and minutes in two fields, while every other screen has a single
		// field.
		if (screen == WaitItem.class) {
			((EditText) item.findViewById(R.id.hEt)).setText(typed[0]);
			((EditText) item.findViewById(R.id.mEt)).setText(typed[1]);
		} else {
			((EditText) item.findViewById(R.id.itemVal)).setText(typed[0]);
		}
		item.findViewById(R.id.ok_btn).performClick();
		// The coupon (flag 109) is checked off the main thread, so the toast is cleared first and
		// the wait ends on either the screen finishing or a refusal.
		if (flag == 109) {
			ShadowToast.reset();
			waitUntil(() -> item.isFinishing() || ShadowToast.getLatestToast() != null);
		}
		// Only a finished screen hands a result back, and a refused one leaves the form as it was.
		if (item.isFinishing()) {
			shadowOf(form).receiveResult(open, shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
		}
		return item;
	}

	/** The device's media store, which the platform asks to index a camera's file:// output; it answers the file's own address. */
	public static class MediaStoreStandIn extends ContentProvider {
		public boolean onCreate() { return true; }
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The camera writes external storage's tmp.jpg, the crop hands back a small bitmap. */
	private static byte[] takePhoto(BaoDanUI form) throws Exception {
		// Registered under the media authority before the camera is used.
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
		form.findViewById(R.id.settle_btn).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(Environment.getExternalStorageDirectory(), "tmp.jpg");
		assertEquals(Uri.fromFile(shot), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// nanoTime makes the bytes differ for each photo, so uploaded finds this photo's stored
		// copy and not an earlier one.
		byte[] jpeg = ("photo of the slip " + System.nanoTime()).getBytes("UTF-8");
		shot.getParentFile().mkdirs();
		Files.write(shot.toPath(), jpeg);
		// The camera answers no data, so the form reads the file it asked for and asks to crop
		// that same URI.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);

		Intent crop = shadowOf(form).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(shot), crop.getData());
		Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// The crop's data extra is the bitmap the form must show, and the button then offers a
		// retake.
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		assertEquals(cropped, ((BitmapDrawable) ((ImageView) form.findViewById(R.id.baodan_icon)).getDrawable()).getBitmap());
		assertEquals("重拍", text(form, R.id.settle_btn));
		return jpeg;
	}

	/** The path under which the server stored these bytes. */
	private static String uploaded(byte[] data) {
		// server.db's files object maps each stored path to its Base64 content, so a match on
		// content under upload/ gives the path; the result is null when nothing matches.
		JSONObject files = server.db.optJSONObject("files");
		String encoded = java.util.Base64.getEncoder().encodeToString(data);
		for (String path : files.keySet()) {
			if (path.startsWith("upload/") && encoded.equals(files.optString(path))) {
				return path;
			}
		}
		return null;
	}

	/** Taps 保存 until the upload thread has the photo's stored path (until then it asks for the photo). */
	private static void save(BaoDanUI form) {
		waitUntil(() -> {
			ShadowToast.reset();
			form.findViewById(R.id.save_baodan_btn).performClick();
			// Runs posted main-thread work, so a refusal toast is in place before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			return !"请先使用手机拍单!".equals(ShadowToast.getTextOfLatestToast());
		});
		// This last wait catches the final outcome toast.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
	}

	@Test
	public void formFilledThroughItsScreensWithPhotoIsSavedAndLeavesThePendingList() throws Exception {
		loginAs("13800000001", 1);
		BaoDanUI form = Robolectric.buildActivity(BaoDanUI.class, new Intent().putExtra("order_id", 102L)).setup().get();
		// Task 102 arrives prefilled with money 120 and coupon C200 worth 20.
		waitUntil(() -> "￥120".equals(text(form, R.id.moneyTv)));
		assertEquals("C200", text(form, R.id.coupon_noTv));
		assertEquals("￥20", text(form, R.id.coupon_moneyTv));

		fill(form, R.id.bd_noTv, BDItem.class, 100, "BD102");
		fill(form, R.id.start_addrTv, BDItem.class, 101, "西单");
		fill(form, R.id.endAddrTv, BDItem.class, 102, "中关村");
		fill(form, R.id.licence_numTv, BDItem.class, 103, "京B54321");
		fill(form, R.id.memoTv, BDItem.class, 107, "夜间");
		fill(form, R.id.customername_Tv, BDItem.class, 108, "刘女士");
		fill(form, R.id.waitetime_Tv, WaitItem.class, 104, "1", "30");
		fill(form, R.id.distanceTv, DigitalBDItem.class, 105, "18");
		fill(form, R.id.moneyTv, DigitalBDItem.class, 106, "130");
		// C200 is refused with a toast and the coupon screen stays open; C100 is then accepted.
		Activity used = fill(form, R.id.coupon_noTv, BDItem.class, 109, "C200");
		assertEquals("优惠卷输入有误!", ShadowToast.getTextOfLatestToast());
		assertTrue(!used.isFinishing());
		fill(form, R.id.coupon_noTv, BDItem.class, 109, "C100");
		// The wait screen's 1 and 30 show as 1小时30分, and the accepted coupon's money shows as
		// 20.0.
		String[][] shown = { { "BD102", text(form, R.id.bd_noTv) }, { "西单", text(form, R.id.start_addrTv) },
				{ "中关村", text(form, R.id.endAddrTv) }, { "京B54321", text(form, R.id.licence_numTv) },
				{ "夜间", text(form, R.id.memoTv) }, { "刘女士", text(form, R.id.customername_Tv) },
				{ "1小时30分", text(form, R.id.waitetime_Tv) }, { "18", text(form, R.id.distanceTv) },
				{ "130", text(form, R.id.moneyTv) }, { "C100", text(form, R.id.coupon_noTv) },
				{ "20.0", text(form, R.id.coupon_moneyTv) } };
		for (String[] s : shown) {
			assertEquals(s[0], s[1]);
		}

		byte[] photo = takePhoto(form);
		form.findViewById(R.id.baodan_icon).performClick();
		// Tapping the photo opens BigImgUI on the local file, before any upload.
		Intent big = shadowOf(form).getNextStartedActivity();
		assertEquals(BigImgUI.class.getName(), big.getComponent().getClassName());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "tmp.jpg").getPath(), big.getStringExtra("bigPic"));

		save(form);
		assertEquals("报单成功!", ShadowToast.getTextOfLatestToast());
		// Success goes to IndexUI and closes the form.
		assertEquals(IndexUI.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		assertTrue(form.isFinishing());
		JSONObject report = row("baodans", "order_id", 102);
		// The stored report keeps every typed value, the driver's phone and id, and as img the
		// path where the server stored the photo's exact bytes.
		String[][] stored = { { "bd_no", "BD102" }, { "start_addr", "西单" }, { "end_addr", "中关村" },
				{ "licence_num", "京B54321" }, { "memo", "夜间" }, { "customer_name", "刘女士" },
				{ "wait_time", "1小时30分" }, { "distance", "18" }, { "money", "130" }, { "coupon_no", "C100" },
				{ "coupon_money", "20.0" }, { "driver_mp", "13800000001" }, { "driver_id", "1" },
				{ "img", uploaded(photo) } };
		for (String[] s : stored) {
			assertEquals(s[0], s[1], report.getString(s[0]));
		}
		assertArrayEquals(photo, server.file(report.getString("img")));

		// A reported task no longer appears as pending.
		ListView lv = rows(pendingList());
		assertEquals(0, lv.getAdapter().getCount() - lv.getFooterViewsCount());
	}

	@Test
	public void saveRefusesMissingFieldsInTurnAndSaysWhenTheServerRefuses() throws Exception {
		loginAs("13800000001", 1);
		BaoDanUI form = Robolectric.buildActivity(BaoDanUI.class, new Intent().putExtra("order_id", 101L)).setup().get();
		// Each step adds one more field, so each tap meets the next check in turn: number, money,
		// distance, then photo. After step 0 nothing is filled, so 请输入单号! comes first.
		Runnable[] steps = { () -> {}, () -> fill(form, R.id.bd_noTv, BDItem.class, 100, "BD101"),
				() -> fill(form, R.id.moneyTv, DigitalBDItem.class, 106, "80"),
				() -> fill(form, R.id.distanceTv, DigitalBDItem.class, 105, "9") };
		String[] refusals = { "请输入单号!", "请输入保单金额!", "请输入里程!", "请先使用手机拍单!" };
		for (int i = 0; i < steps.length; i++) {
			steps[i].run();
			ShadowToast.reset();
			form.findViewById(R.id.save_baodan_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
		}

		takePhoto(form);
		form.findViewById(R.id.settle_btn).performClick(); // a retake whose crop hands back no picture
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, null);
		// A crop answer without a data bitmap leaves the button at 重拍.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("outputX", 64));
		assertEquals("重拍", text(form, R.id.settle_btn));
		// Flagging task 101 on the server makes it refuse the report: a failure toast appears, the
		// form stays open and no row is stored.
		row("tasks", "id", 101).put("baodan_flag", "1");
		save(form);
		assertEquals("报单失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
		assertNull(row("baodans", "order_id", 101));
	}

	@Test
	public void historyPagesReportsAndDetailShowsFieldsAndServerPhoto() throws Exception {
		loginAs("13800000001", 1);
		// Eleven copies of report 1, with ids 10 to 20 and their own numbers; together with the
		// original they make 12 rows.
		for (int i = 0; i < 11; i++) {
			server.table("baodans").put(new JSONObject(row("baodans", "id", 1).toString())
					.put("id", 10 + i).put("bd_no", "BD9" + i).put("order_id", 900 + i));
		}
		MoreUI more = Robolectric.setupActivity(MoreUI.class);
		((ViewGroup) more.findViewById(R.id.tableView)).getChildAt(1).performClick();
		BaoDanHistoryList list = open(more, BaoDanHistoryList.class);
		ListView lv = list.findViewById(android.R.id.list);
		waitUntil(() -> {
			// Scrolling to the last adapter position, loading row included, asks for the next
			// page.
			lv.setSelection(lv.getAdapter().getCount() - 1);
			return lv.getAdapter().getCount() - lv.getFooterViewsCount() == 12;
		});
		assertEquals(12, lv.getCount()); // no loading row left

		// Row 11, the list's end, is the original report: its extra is "1" and its detail shows
		// BD103.
		int last = 11;
		lv.setSelection(last);
		shadowOf(Looper.getMainLooper()).idle();
		// The child index is the position minus the first visible one, since only visible rows
		// have views.
		lv.performItemClick(lv.getChildAt(last - lv.getFirstVisiblePosition()), last, last);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("orderId"));
		BaoDanHistoryDetail detail = Robolectric.buildActivity(BaoDanHistoryDetail.class, next).setup().get();
		waitUntil(() -> "BD103".equals(text(detail, R.id.bd_noTv)));
		String[][] shown = { { "三里屯", text(detail, R.id.start_addrTv) }, { "亦庄", text(detail, R.id.endAddrTv) },
				{ "陈先生", text(detail, R.id.customername_Tv) }, { "京A12345", text(detail, R.id.licence_numTv) },
				{ "0小时30分", text(detail, R.id.waitetime_Tv) }, { "25", text(detail, R.id.distanceTv) },
				{ "200", text(detail, R.id.moneyTv) }, { "无", text(detail, R.id.memoTv) } };
		for (String[] s : shown) {
			assertEquals(s[0], s[1]);
		}
		ImageView icon = detail.findViewById(R.id.baodan_icon);
		// The photo arrives from the server on a worker thread.
		waitUntil(() -> icon.getDrawable() != null);

		icon.performClick();
		Intent big = shadowOf(detail).getNextStartedActivity();
		// Unlike the form, the history passes the photo's server address, which is IMG_HOST plus
		// its stored path.
		assertEquals(CONSTANTS.IMG_HOST + "upload/bd103.jpg", big.getStringExtra("bigPic"));
		BigImgUI bigImg = Robolectric.buildActivity(BigImgUI.class, big).setup().get();
		ImageView full = bigImg.findViewById(R.id.big_img);
		waitUntil(() -> full.getDrawable() != null);
		assertNotNull(((BitmapDrawable) full.getDrawable()).getBitmap());
	}
}
