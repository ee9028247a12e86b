/*
 * Asks the server for a coupon's amount, which comes back as a bare number in the body.
 */
package com.norranex.net;

import com.norranex.tools.CONSTANTS;

/**
 * Coupons (优惠券).
 */
public class CouponDao {

	/**
	 * The coupon's amount; 0 when the coupon is unknown, already used, or the server cannot be
	 * reached.
	 */
	public double getBDVal(String couponNo) {
		try {
			String out = FormPost.post(CONSTANTS.COUPON_VAL, "couponNo", couponNo);
			if (out != null) {
				// Whitespace is trimmed first, so " 5.0\n" gives 5.0. A body that is not a number
				// throws and ends as 0.
				return Double.parseDouble(out.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
