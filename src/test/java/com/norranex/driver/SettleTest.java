/*
 * Covers the settlement screens UPay4CashUI (cash) and UPay4DriverUI (paid from a customer
 * account) for seeded orders, then reads payments, coupons, customers and sms on the server. start
 * opens a screen with an orderId extra. fill runs a real sub-screen and passes its result back,
 * while answer skips the sub-screen and sends a made-up result. settle taps save, waits for the
 * outcome toast and returns the latest alert, which assertReport checks as the offer to report the
 * order. The tests cover success with coupons, refusals by the sub-screens and by the server, and
 * switching between the two screens.
 */
package com.norranex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettleTest extends ServerTest {

	private static <T extends Activity> T start(Class<T> cls, long orderId) {
		return Robolectric.buildActivity(cls, new Intent().putExtra("orderId", orderId)).setup().get();
	}

	/** Taps a row of the settlement screen, types into the sub-screen it opens and taps 确定. */
	private static <T extends Activity> T fill(Activity from, int row, Class<T> cls, int field, String text) {
		// Tapping the row must start the expected sub-screen; the request Intent is reused as the
		// reply key.
		from.findViewById(row).performClick();
		Intent request = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), request.getComponent().getClassName());
		T sub = Robolectric.buildActivity(cls, request).setup().get();
		((EditText) sub.findViewById(field)).setText(text);
		sub.findViewById(R.id.ok_btn).performClick();
		// Waits for either outcome: the sub-screen finishing means the value was accepted, and a
		// toast means it was refused. ShadowToast is not reset here.
		waitUntil(() -> sub.isFinishing() || ShadowToast.getLatestToast() != null);
		// The result is passed on only when accepted; a refused sub-screen stays open and is
		// returned, so callers can check its toast and state.
		if (sub.isFinishing()) {
			shadowOf(from).receiveResult(request, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		}
		return sub;
	}

	/** Taps a row and hands back the sub-screen's answer without going through it. */
	private static void answer(Activity from, int row, int code, String key, String value) {
		from.findViewById(row).performClick();
		// The result code given here is passed as is; the screens read the value under the given
		// key.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), code, new Intent().putExtra(key, value));
	}

	/**
	 * For screens that show a custom toast layout, the text is in its TextViewInfo view; plain
	 * toasts have no such view.
	 */
	private static String customToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextViewInfo)).getText().toString();
	}

	private static AlertDialog settle(Activity screen) {
		// Reset first, so the wait ends on this save's toast and not an earlier one. The returned
		// alert may be null, or one left from before.
		ShadowToast.reset();
		screen.findViewById(R.id.save_btn).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertReport(Activity screen, AlertDialog offer) {
		assertEquals("您现在就报单吗？!", shadowOf(offer).getMessage().toString());
		tap(offer, DialogInterface.BUTTON_POSITIVE);
		Intent report = shadowOf(screen).getNextStartedActivity();
		assertEquals(BaoDanUI.class.getName(), report.getComponent().getClassName());
		// Order 101 is written in, so this check only fits tests that settle order 101.
		assertEquals(101L, report.getLongExtra("order_id", 0));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cashSettlementWithCouponRecordsPaymentAndOffersReport() throws Exception {
		loginAs("13800000001", 1);
		UPay4CashUI cash = start(UPay4CashUI.class, 101);
		// Fee 120 with coupon C100, worth 20.0, must be stored as money "120" and fee "100", that
		// is 120 - 20.
		fill(cash, R.id.moneyValTv, SettleMoneyUI.class, R.id.startLocationET, "120");
		assertEquals("120", text(cash, R.id.moneyValTv));
		fill(cash, R.id.coupon_noTv, CouponUI.class, R.id.itemVal, "C100");
		assertEquals("C100", text(cash, R.id.coupon_noTv));
		assertEquals("20.0", text(cash, R.id.couponMoneyTv));

		AlertDialog offer = settle(cash);
		assertEquals("支付成功!", customToast());
		JSONObject paid = row("payments", "order_id", 101);
		assertEquals("cash", paid.getString("way"));
		assertEquals("120", paid.getString("money"));
		assertEquals("C100", paid.getString("coupon_no"));
		assertEquals("100", paid.getString("fee"));
		assertEquals("13800000001", paid.getString("driver_mp"));
		// A coupon used in a payment is marked used = 1.
		assertEquals(1, row("coupons", "coupon_no", "C100").getInt("used"));
		assertReport(cash, offer);
	}

	@Test
	public void couponScreenRefusesUnknownCoupon() {
		UPay4CashUI cash = start(UPay4CashUI.class, 101);
		CouponUI coupon = fill(cash, R.id.coupon_noTv, CouponUI.class, R.id.itemVal, "C999");
		assertEquals("优惠卷输入有误!", ShadowToast.getTextOfLatestToast());
		assertFalse(coupon.isFinishing());
		assertEquals("", text(cash, R.id.coupon_noTv));
	}

	@Test
	public void cashSettlementRefusesPaidOrderEmptyFeeAndMissingLogin() throws Exception {
		// No loginAs here, so saving must send the driver to LoginUI, close this screen and store
		// nothing.
		UPay4CashUI noLogin = start(UPay4CashUI.class, 101);
		answer(noLogin, R.id.moneyValTv, 30, "moneyVal", "120");
		noLogin.findViewById(R.id.save_btn).performClick();
		assertEquals(LoginUI.class.getName(), shadowOf(noLogin).getNextStartedActivity().getComponent().getClassName());
		assertTrue(noLogin.isFinishing());
		assertNull(row("payments", "order_id", 101));

		loginAs("13800000001", 1);
		// Order 102 is already paid in the seed data; the payments count stays at the 2 seeded
		// rows.
		UPay4CashUI paidBefore = start(UPay4CashUI.class, 102);
		answer(paidBefore, R.id.moneyValTv, 30, "moneyVal", "120");
		AlertDialog shown = settle(paidBefore);
		assertEquals("此派单已经支付，请勿重复付款!", customToast());
		assertFalse(shown != null && shown.isShowing());
		assertEquals(2, server.table("payments").length());

		UPay4CashUI failed = start(UPay4CashUI.class, 101);
		// The lone "." passes the screen's empty-field check, but the server reports a failure.
		answer(failed, R.id.moneyValTv, 30, "moneyVal", "."); // a fee the server cannot take
		AlertDialog none = settle(failed);
		assertEquals("支付失败!", customToast());
		assertFalse(none != null && none.isShowing());

		// With no fee entered, the screen refuses locally: a plain toast, no new screen and no
		// payment.
		UPay4CashUI noFee = start(UPay4CashUI.class, 101);
		noFee.findViewById(R.id.save_btn).performClick();
		assertEquals("请输入服务费金额!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(noFee).getNextStartedActivity());
		assertNull(row("payments", "order_id", 101));
	}

	@Test
	public void customerAccountSettlementTakesBalanceAndTextsCustomer() throws Exception {
		loginAs("13800000001", 1);
		UPay4DriverUI pay = start(UPay4DriverUI.class, 101);
		// The customer's account and password are checked through SettleMpUI and SettlePwdUI;
		// after the password is accepted, the balance ￥300.0 is shown.
		fill(pay, R.id.mpTv, SettleMpUI.class, R.id.startLocationET, "13900000001");
		assertEquals("13900000001", text(pay, R.id.mpTv));
		fill(pay, R.id.pwdTv, SettlePwdUI.class, R.id.startLocationET, "654321");
		assertEquals("654321", text(pay, R.id.pwdTv));
		assertEquals("￥300.0", text(pay, R.id.balanceTv));
		fill(pay, R.id.moneyValTv, SettleMoneyUI.class, R.id.startLocationET, "120");
		fill(pay, R.id.coupon_noTv, CouponUI.class, R.id.itemVal, "C300");
		// Fee 120 less coupon C300, worth 50.0, charges 70, so the balance goes from 300 to 230.
		assertEquals("50.0", text(pay, R.id.couponMoneyTv));

		AlertDialog offer = settle(pay);
		assertEquals("支付成功!", customToast());
		assertEquals(230.0, row("customers", "mp", "13900000001").getDouble("balance"), 0);
		JSONObject paid = row("payments", "order_id", 101);
		assertEquals("account", paid.getString("way"));
		assertEquals("70", paid.getString("fee"));
		assertEquals("13900000001", paid.getString("customer_mp"));
		assertEquals(1, row("coupons", "coupon_no", "C300").getInt("used"));
		// The text message is stored asynchronously, so it is polled; it carries the charge 70 and
		// the new balance 230.
		waitUntil(() -> server.db.optJSONArray("sms").length() > 0);
		JSONObject sms = server.table("sms").getJSONObject(0);
		assertEquals("13900000001", sms.getString("mp"));
		assertEquals("70", sms.getString("money"));
		assertEquals("230", sms.getString("balance"));
		assertReport(pay, offer);
	}

	@Test
	public void passwordScreenRefusesWrongPassword() {
		UPay4DriverUI pay = start(UPay4DriverUI.class, 101);
		answer(pay, R.id.mpTv, 40, "mpVal", "13900000001");
		// 111111 is not the password of customer 13900000001, so SettlePwdUI stays open and no
		// password reaches the settlement screen.
		SettlePwdUI pwd = fill(pay, R.id.pwdTv, SettlePwdUI.class, R.id.startLocationET, "111111");
		assertEquals("帐户不存在或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(pwd.isFinishing());
		assertEquals("", text(pay, R.id.pwdTv));
	}

	@Test
	public void customerAccountSettlementRefusals() throws Exception {
		loginAs("13800000001", 1);
		// account, password, fee, order, expected toast
		String[][] cases = {
				{ "", "", "", "101", "请输入客户账号!" },
				{ "13900000001", "", "", "101", "请输入密码!" },
				{ "13900000001", "654321", "", "101", "请输入服务费金额!" },
				{ "13900000009", "654321", "120", "101", "客户账户或者密码错误!" },
				{ "13900000002", "654321", "120", "101", "客户账户余额不足!" },
				{ "13900000001", "654321", "120", "103", "此派单已经支付，请勿重复付款!" },
				{ "13900000001", "654321", ".", "101", "支付失败!" } };
		// Each case opens its own screen, and the values go in through answer, so empty fields
		// reach the screen's own checks. The first three cases are refused on the device; the rest
		// are refused by the server.
		for (String[] c : cases) {
			UPay4DriverUI pay = start(UPay4DriverUI.class, Long.parseLong(c[3]));
			answer(pay, R.id.mpTv, 40, "mpVal", c[0]);
			answer(pay, R.id.pwdTv, 50, "pwdVal", c[1]);
			answer(pay, R.id.moneyValTv, 30, "moneyVal", c[2]);
			settle(pay);
			// Local refusals use a plain toast and server refusals use the custom layout, so the
			// text is read from whichever one was shown.
			String shown = ShadowToast.getLatestToast().getView() == null ? ShadowToast.getTextOfLatestToast() : customToast();
			assertEquals(c[4], shown);
			assertFalse(pay.isFinishing());
		}
		// After every refusal, no payment was added, neither balance changed (300 and 10) and no
		// text message was sent.
		assertEquals(2, server.table("payments").length());
		assertEquals(300.0, row("customers", "mp", "13900000001").getDouble("balance"), 0);
		assertEquals(10.0, row("customers", "mp", "13900000002").getDouble("balance"), 0);
		assertEquals(0, server.table("sms").length());
	}

	@Test
	public void cashAndAccountScreensSwitchKeepingTheOrder() {
		// All three views switch from cash to account payment, carrying order 101 and closing the
		// cash screen.
		for (int id : new int[] { R.id.userPayID, R.id.userPayLL, R.id.userPayTxt }) {
			UPay4CashUI cash = start(UPay4CashUI.class, 101);
			cash.findViewById(id).performClick();
			Intent next = shadowOf(cash).getNextStartedActivity();
			assertEquals(UPay4DriverUI.class.getName(), next.getComponent().getClassName());
			assertEquals(101L, next.getLongExtra("orderId", 0));
			assertTrue(cash.isFinishing());
		}
		// Going back from account to cash carries order 104 along; this direction does not check
		// whether the screen finishes.
		for (int id : new int[] { R.id.alipayID, R.id.alipayLL, R.id.cashImg }) {
			UPay4DriverUI pay = start(UPay4DriverUI.class, 104);
			pay.findViewById(id).performClick();
			Intent next = shadowOf(pay).getNextStartedActivity();
			assertEquals(UPay4CashUI.class.getName(), next.getComponent().getClassName());
			assertEquals(104L, next.getLongExtra("orderId", 0));
		}
	}
}
