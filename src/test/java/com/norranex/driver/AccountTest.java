/*
 * Robolectric tests that drive the driver account screens reached from MoreUI (recharge, records,
 * bills, feedback, invitation, about) by clicking their views and handing activity results back by
 * hand. They then check toasts, started intents and the rows the test server keeps in its tables.
 * Each test logs in first where the screen needs it, and waits with waitUntil wherever work leaves
 * the main thread.
 */
package com.norranex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.upomp.pay.activity.Star_Upomp_Pay;
import com.upomp.pay.info.XmlDefinition;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ServerTest {

	/**
	 * Opens a fresh MoreUI, clicks the index-th row of its tableView and returns the screen that
	 * click started; the tests use 2 and 3 for the two record lists, 4 for bills, 5 for feedback,
	 * 6 for invitations and 7 for about.
	 */
	private static <T extends Activity> T moreRow(int index, Class<T> screen) {
		MoreUI more = Robolectric.setupActivity(MoreUI.class);
		((ViewGroup) more.findViewById(R.id.tableView)).getChildAt(index).performClick();
		return open(more, screen);
	}

	/** Types the amount in PayMoneyValUI (opened from the amount row); its result goes back to PayUI when it closes. */
	private static PayMoneyValUI amount(PayUI pay, String typed) {
		pay.findViewById(R.id.moneyValTv).performClick();
		// Peeked rather than taken, so open can still consume the intent while it is kept here to
		// route the result back.
		Intent asked = shadowOf(pay).peekNextStartedActivity();
		PayMoneyValUI val = open(pay, PayMoneyValUI.class);
		((EditText) val.findViewById(R.id.startLocationET)).setText(typed);
		val.findViewById(R.id.ok_btn).performClick();
		// A refused amount leaves the screen open, and then PayUI receives no result.
		if (val.isFinishing()) {
			shadowOf(pay).receiveResult(asked, shadowOf(val).getResultCode(), shadowOf(val).getResultIntent());
		}
		return val;
	}

	@Test
	public void rechargeIsSignedRecordedAndHandedToUnionPayWhichLeavesItUnpaid() throws Exception {
		loginAs("13800000001", 1);
		// Cleared so the wait below only sees this test's handoff.
		Star_Upomp_Pay.lastXml = null;
		MoreUI more = Robolectric.setupActivity(MoreUI.class);
		more.findViewById(R.id.menu_my_letao_img).performClick();
		PayUI pay = open(more, PayUI.class);
		// An amount with three decimals is refused with a toast, and the screen stays open.
		PayMoneyValUI refused = amount(pay, "30.125");
		assertEquals("充值金额小数最多只能保留两位", ShadowToast.getTextOfLatestToast());
		assertTrue(!refused.isFinishing());
		PayMoneyValUI val = amount(pay, "30");
		// The result code carries the amount itself: 30 for 30.
		assertEquals(30, shadowOf(val).getResultCode());
		assertEquals("30", ((TextView) pay.findViewById(R.id.moneyValTv)).getText().toString());

		pay.findViewById(R.id.save_btn).performClick();
		// The order is recorded and signed off the main thread, so the test waits for the XML
		// handed to the payment screen.
		waitUntil(() -> Star_Upomp_Pay.lastXml != null);
		JSONObject order = server.table("recharge_orders").getJSONObject(0);
		assertEquals(1, server.table("recharge_orders").length());
		assertEquals("13800000001", order.getString("mp"));
		assertEquals("30", order.getString("money"));
		assertEquals("unpaid", order.getString("status"));
		String xml = Star_Upomp_Pay.lastXml;
		// The XML must name the very order the server stored, both by id and by time.
		assertEquals(order.getString("merchant_order_id"), XmlDefinition.valueOf(xml, "merchantOrderId"));
		assertEquals(order.getString("merchant_order_time"), XmlDefinition.valueOf(xml, "merchantOrderTime"));
		assertTrue(XmlDefinition.valueOf(xml, "sign").matches("[0-9a-f]{40}")); // the server's SHA-1 signature
	}

	@Test
	public void rechargeWithoutLoginOpensLoginAndBadAmountsToast() throws Exception {
		PayUI pay = Robolectric.setupActivity(PayUI.class);
		pay.findViewById(R.id.save_btn).performClick();
		// Without a login, saving only starts LoginUI.
		assertEquals(LoginUI.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

		loginAs("13800000001", 1);
		// An empty field and a lone dot both count as no amount; zero is refused separately.
		String[][] cases = { { "", "请输入充值金额!" }, { "0", "充值金额必须大于0元!" }, { ".", "请输入充值金额!" } };
		for (String[] c : cases) {
			amount(pay, c[0]);
			pay.findViewById(R.id.save_btn).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the three cases reaches the server or starts payment.
		assertEquals(0, server.table("recharge_orders").length());
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	/** Scrolls to the list's end until it holds all rows. */
	private static ListView pageThrough(ListView lv, int rows) {
		// Each scroll near the end asks for the next page, so the loop repeats until the rows,
		// footer excluded, equal the count; then it goes back to the top and waits for laid-out
		// children so that getChildAt(0) is row 0.
		waitUntil(() -> {
			lv.setSelection(lv.getCount() - 2); // the last row: the footer takes no selection
			return lv.getCount() - lv.getFooterViewsCount() == rows;
		});
		lv.setSelection(0);
		waitUntil(() -> lv.getFirstVisiblePosition() == 0 && lv.getChildCount() > 0);
		return lv;
	}

	@Test
	public void recordsPageTheDriversRechargesAndDeductionsAndBillPagesAndRefreshesItsLines() throws Exception {
		loginAs("13800000001", 1);
		// Eleven rows are added per table; with the two the server already holds for this driver,
		// each list has 13 rows.
		for (int i = 0; i < 11; i++) {
			server.table("recharges").put(new JSONObject().put("mp", "13800000001").put("money", "10")
					.put("add_time", "2026-10-" + (10 + i) + " 08:00:00").put("channel", "银联").put("balance", "" + (100 + i)));
			server.table("deductions").put(new JSONObject().put("mp", "13800000001").put("money", "5")
					.put("add_time", "2026-10-" + (10 + i) + " 08:00:00").put("channel", "信息费").put("balance", "" + (200 + i)));
		}
		// Another driver's row, which must not show.
		server.table("recharges").put(new JSONObject().put("mp", "13800000004").put("money", "999")
				.put("add_time", "2026-12-31 08:00:00").put("channel", "银联").put("balance", "999"));

		// The expected first row of each screen; these rows come from the server's own seed,
		// newest first.
		String[][] newest = { { "2026-11-25 11:00", "￥100", "银联", "￥500" }, { "2026-11-27 09:00", "￥-20", "信息费退还", "￥500" } };
		Class<?>[] screens = { RechargeUI.class, TransactionLogUI.class };
		for (int s = 0; s < 2; s++) {
			Activity records = moreRow(2 + s, screens[s].asSubclass(Activity.class));
			ListView lv = pageThrough(records.findViewById(android.R.id.list), 13);
			assertEquals(13, lv.getCount()); // no loading row left
			View first = lv.getChildAt(0);
			String[] shown = { text(first, R.id.addTimeTv), text(first, R.id.endLocationTv),
					text(first, R.id.driverNameTv), text(first, R.id.balanceTv) };
			for (int i = 0; i < 4; i++) {
				assertEquals(newest[s][i], shown[i]);
			}
		}

		for (int i = 0; i < 11; i++) {
			server.table("bills").put(new JSONObject().put("driver_id", 1).put("add_time", "2026-10-" + (10 + i) + " 08:00:00")
					.put("in_money", "" + (10 + i)));
		}
		BillStatementUI bill = moreRow(4, BillStatementUI.class);
		PullDownView pull = bill.findViewById(R.id.pull_down_view);
		ListView lv = pageThrough(pull.getListView(), 13);
		waitUntil(() -> {
			lv.setSelection(lv.getCount() - 2);
			return "已经是最后一页".equals(text(pull, R.id.pulldown_footer_text));
		});
		// 13 rows plus the footer.
		assertEquals(14, lv.getCount());
		// The two seeded bills lead, then the added ones from newest to oldest.
		String[] money = { "100", "200", "20", "19", "18", "17", "16", "15", "14", "13", "12", "11", "10" };
		for (int i = 0; i < 13; i++) {
			assertEquals(money[i], text(lv.getAdapter().getView(i, null, lv), R.id.inMoneyTv));
		}
		assertEquals("2026-11-25 11:00:00", text(lv.getAdapter().getView(0, null, lv), R.id.addTimeTv));

		server.table("bills").put(new JSONObject().put("driver_id", 1).put("add_time", "2026-12-01 08:00:00").put("in_money", "300"));
		lv.setSelection(0);
		waitUntil(() -> lv.getFirstVisiblePosition() == 0);
		pull(pull);
		// The refresh reloads page 1 in place of the old rows, so the new bill comes first.
		waitUntil(() -> "300".equals(text(lv.getAdapter().getView(0, null, lv), R.id.inMoneyTv)));
		assertEquals(11, lv.getCount()); // page 1 afresh and the footer
	}

	@Test
	public void feedbackRefusedWhenEmptyThenSentAndKeptWithTheStoredPhone() throws Exception {
		loginAs("13800000001", 1);
		SuggestUI suggest = moreRow(5, SuggestUI.class);
		((EditText) suggest.findViewById(R.id.linkMp)).setText("13700000000");
		// Sent with a contact phone but no content, so it is refused with a toast and the screen
		// stays open.
		suggest.findViewById(R.id.sendSuggest).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("建议已发送失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(!suggest.isFinishing());

		((EditText) suggest.findViewById(R.id.contentEt)).setText("希望增加夜间补贴");
		suggest.findViewById(R.id.sendSuggest).performClick();
		waitUntil(suggest::isFinishing);
		assertEquals("建议已经成功发送，感谢您的建议!", ShadowToast.getTextOfLatestToast());
		JSONObject kept = server.table("suggests").getJSONObject(0);
		assertEquals(1, server.table("suggests").length());
		assertEquals("希望增加夜间补贴", kept.getString("content"));
		// The typed phone goes to link_mp, while validate_mp is the logged-in phone.
		assertEquals("13700000000", kept.getString("link_mp"));
		assertEquals("13800000001", kept.getString("validate_mp"));
	}

	@Test
	public void inviteSmsRowStartsSmsWithInvitationAndAboutShowsItsPage() {
		InviteFriendsUI invite = moreRow(6, InviteFriendsUI.class);
		((ViewGroup) invite.findViewById(R.id.tableView)).getChildAt(0).performClick();
		Intent sms = shadowOf(invite).getNextStartedActivity();
		// An SMS draft with no recipient, prefilled with the invitation text.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getData().toString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("老兄，我刚刚试用了道宽代驾"));

		AboutUs about = moreRow(7, AboutUs.class);
		WebView web = about.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/AppConfig/aboutUs"));
		about.findViewById(R.id.back_btn).performClick();
		assertTrue(about.isFinishing());
	}
}
