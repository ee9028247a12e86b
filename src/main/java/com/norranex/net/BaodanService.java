/*
 * Posts to the report endpoints through FormPost. saveForm sends a report's fields as a form,
 * loadBaoDanDetail reads one report into a map of Strings, and findMyHistoryBaoDanList turns a
 * page answer into the map the list screens take. Every failure is caught here and comes back as
 * false, an empty map or null, so callers never see an exception.
 */
package com.norranex.net;

import com.norranex.po.Baodan;
import com.norranex.tools.CONSTANTS;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports (报单): filing one, reading one, and the driver's list of them.
 */
public class BaodanService {

	/**
	 * Files the report. True when the server answers "1"; it refuses an unknown task or one that
	 * is already reported. A null field is sent empty.
	 */
	public boolean saveForm(Baodan po) {
		// Every value goes through text, so a Long order_id of 42 is sent as "42" and a null one
		// as an empty field. The server always gets all sixteen names.
		return FormPost.ok(CONSTANTS.SAVE_BAODAN,
				"driverMp", text(po.getDriverMp()),
				"orderId", text(po.getOrder_id()),
				"bd_no", text(po.getBd_no()),
				"customer_name", text(po.getCustomer_name()),
				"start_addr", text(po.getStart_addr()),
				"end_addr", text(po.getEnd_addr()),
				"licence_num", text(po.getLicence_num()),
				"wait_time", text(po.getWait_time()),
				"distance", text(po.getDistance()),
				"money", text(po.getMoney()),
				"memo", text(po.getMemo()),
				"driverId", text(po.getDriver_id()),
				"coupon_no", text(po.getCoupon_no()),
				"coupon_money", text(po.getCoupon_money()),
				"img", text(po.getImgPath()),
				"sdcard_img", text(po.getSdcard_img()));
	}

	/**
	 * One report: bd_no, start_addr, mp (the customer's), money, memo, customer_name, end_addr,
	 * licence_num, wait_time, distance and img (the photo's stored path), all Strings. An empty
	 * map when the report is unknown or the server cannot be reached.
	 */
	public static Map<String, Object> loadBaoDanDetail(String id) {
		Map<String, Object> po = new HashMap<String, Object>();
		try {
			String out = FormPost.post(CONSTANTS.BAODAN_DETAIL, "id", id);
			if (out != null) {
				JSONObject jsonObject = new JSONObject(out);
				String[] keys = { "bd_no", "start_addr", "mp", "money", "memo", "customer_name",
						"end_addr", "licence_num", "wait_time", "distance", "img" };
				for (String key : keys) {
					// optString gives "" for a key the answer lacks, so after a good answer all
					// eleven keys are present.
					po.put(key, jsonObject.optString(key, ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The map is cleared so that a failure part way through the keys never returns a
			// half-filled map.
			po.clear();
		}
		return po;
	}

	/**
	 * One page (10 rows, the first page is 1) of the driver's reports, newest first: "list" holds
	 * a map per row with Long "id" and Strings bd_no, start_addr, end_addr, customer_name,
	 * bandanTime, money; "size" is the Integer total. Null on failure.
	 */
	public static Map findMyHistoryBaoDanList(int page, long driverId) {
		try {
			String out = FormPost.post(CONSTANTS.BAODAN_HISTORY, "driverId", "" + driverId,
					"currentPage", "" + page);
			if (out != null) {
				// Only "id" is read as a Long. A row without it makes page throw, and the whole
				// call then returns null.
				return FormPost.page(out, "id", "bd_no", "start_addr", "end_addr", "customer_name",
						"bandanTime", "money");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}
}
