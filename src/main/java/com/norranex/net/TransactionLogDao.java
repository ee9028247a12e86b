/*
 * Reads deductions with RechargeService's shared page reader, changing only the address it posts
 * to, so its rows have the same keys.
 */
package com.norranex.net;

import com.norranex.tools.CONSTANTS;

import java.util.Map;

/**
 * Deductions from the driver's account (扣款记录).
 */
public class TransactionLogDao {

	/**
	 * One page (10 rows, the first page is 1) of the driver's deductions, newest first: "list"
	 * holds a map per row with Strings money, add_time, channel and balance; "size" is the
	 * Integer total. Null on failure.
	 */
	public static Map findMyLogList(int page, String mp) {
		return RechargeService.findLogList(CONSTANTS.TRANSACTION_LOG, page, mp);
	}
}
