/*
 * Posts the driver's id and page number, then turns each element of the answer's "list" array into
 * a BillStatePO, with absent fields as "".
 */
package com.norranex.net;

import com.norranex.po.BillStatePO;
import com.norranex.tools.CONSTANTS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's bill statement (对账单).
 */
public class BillStatementDao {

	/**
	 * One page (10 rows, the first page is 1) of the driver's statement; an empty list when
	 * there is none or the server cannot be reached.
	 */
	public List<BillStatePO> findMyBillStatePage(Long driverId, int page) {
		List<BillStatePO> list = new ArrayList<BillStatePO>();
		try {
			String out = FormPost.post(CONSTANTS.BILL_STATEMENT, "driverId", "" + driverId,
					"currentPage", "" + page);
			if (out != null) {
				JSONArray jsonArray = new JSONObject(out).getJSONArray("list");
				// Rows build up in their own list and are added only once all are read. A bad
				// element therefore leaves the result empty rather than partly filled.
				List<BillStatePO> rows = new ArrayList<BillStatePO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					BillStatePO po = new BillStatePO();
					po.setAddTime(jsonObject.optString("add_time", ""));
					po.setInMoney(jsonObject.optString("in_money", ""));
					rows.add(po);
				}
				list.addAll(rows);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
