/*
 * Wraps the payment endpoints: a balance check, a payment from the customer's account, a cash
 * record and a text-message notice. The JSON calls hand back the server's object whole and leave
 * its codes to the caller. executeForCash reads a bare number instead.
 */
package com.norranex.net;

import com.norranex.tools.CONSTANTS;

import org.json.JSONObject;

/**
 * Settles a task's fee: from the customer's account (execute) or in cash (executeForCash).
 */
public class UPay4DriverService {

	/**
	 * The customer's balance: "code" "1" with "balance", or "2" for an unknown account or a wrong
	 * password. Null when the server cannot be reached or answers something else.
	 */
	public static JSONObject getbalanceFn(String mp, String pwd) {
		return FormPost.json(CONSTANTS.CUSTOMER_BALANCE, "mp", mp, "pwd", pwd);
	}

	/**
	 * Pays the fee from the customer's account. The answer holds "code" (1 paid, 7 wrong account
	 * or password, 2 balance too low, 88 already paid), "fee" (the amount taken, the money less
	 * the coupon) and "balance" (what the customer has left). Null on failure.
	 */
	public JSONObject execute(String mp, String pwd, String money, String driverMp,
			String orderId, String couponNo) {
		return FormPost.json(CONSTANTS.UPAY_EXECUTE, "mp", mp, "pwd", pwd, "money", money,
				"driverMp", driverMp, "orderId", orderId, "couponNo", couponNo);
	}

	/**
	 * Records a cash payment: 1 when recorded, 88 when the task was already paid, 0 on failure.
	 */
	public int executeForCash(String couponNo, String money, String driverMp, String orderId,
			String couponMoney) {
		try {
			String out = FormPost.post(CONSTANTS.UPAY_CASH, "couponNo", couponNo, "money", money,
					"driverMp", driverMp, "orderId", orderId, "couponMoney", couponMoney);
			if (out != null) {
				// The body is a bare code. A body that is not a number throws and returns 0, as a
				// failure does.
				return Integer.parseInt(out.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Asks the server to text the customer what was paid and what is left.
	 */
	public void sendSmsTip(String mp, String money, String balance) {
		try {
			// The answer is ignored and failures are only logged, so the caller never learns
			// whether the text went out.
			FormPost.post(CONSTANTS.SMS_TIP, "mp", mp, "money", money, "balance", balance);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
