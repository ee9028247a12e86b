/*
 * Reads the driver's account history through findLogList, which posts the phone and page number to
 * a given address and reads rows with money, add_time, channel and balance. Recharges share this
 * reader with deductions, which reach it through TransactionLogDao.
 */
package com.norranex.net;

import com.norranex.tools.CONSTANTS;

import java.util.Map;

/**
 * The driver's recharges of his own account (充值记录).
 */
public class RechargeService {

	/**
	 * One page (10 rows, the first page is 1) of the driver's recharges, newest first: "list"
	 * holds a map per row with Strings money, add_time, channel and balance; "size" is the
	 * Integer total. Null on failure.
	 */
	public static Map findDriverLogList(int page, String mp) {
		return findLogList(CONSTANTS.RECHARGE_LIST, page, mp);
	}

	/**
	 * One page of the account rows the address lists for the driver's phone mp, as
	 * findDriverLogList gives it (TransactionLogDao reads its deductions with it too).
	 */
	static Map findLogList(String url, int page, String mp) {
		try {
			String out = FormPost.post(url, "mp", mp, "currentPage", "" + page);
			if (out != null) {
				// These rows carry no "id", so page reads every field as a String.
				return FormPost.page(out, "money", "add_time", "channel", "balance");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
