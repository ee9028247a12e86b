/*
 * Stand-in for the dispatch server's account side, which is not to be had: settling a task's fee
 * (customer account or cash, with coupons), reports (报单) and their photos, the driver's
 * recharge, deduction and bill records, and feedback. Every answer is worked out from
 * DispatchServer.db, and every change is made there.
 */
package com.norranex.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountRoutes {

	static void register(DispatchServer s) {

		// mp, pwd -> {"code":"1","balance":n} or {"code":"2"}
		s.route("/customer_balance.php", r -> {
			JSONObject answer = new JSONObject();
			JSONObject customer = s.find("customers", "mp", r.get("mp"));
			if (customer == null || !customer.optString("pwd").equals(r.get("pwd"))) {
				answer.put("code", "2");
			} else {
				answer.put("code", "1");
				answer.put("balance", customer.getDouble("balance"));
			}
			return answer.toString();
		});

		// mp, pwd, money, driverMp, orderId, couponNo -> {"code":1|7|2|88,"fee":"..","balance":".."}
		s.route("/upay_execute.php", r -> {
			JSONObject answer = new JSONObject();
			JSONObject customer = s.find("customers", "mp", r.get("mp"));
			if (customer == null || !customer.optString("pwd").equals(r.get("pwd"))) {
				answer.put("code", 7);
				return answer.toString();
			}
			String orderId = r.get("orderId");
			double balance = customer.getDouble("balance");
			if (s.find("payments", "order_id", orderId) != null) {
				answer.put("code", 88);
				answer.put("balance", fmt(balance));
				return answer.toString();
			}
			double money = Double.parseDouble(r.get("money"));
			JSONObject coupon = usableCoupon(s, r.get("couponNo"));
			double couponMoney = coupon == null ? 0 : coupon.getDouble("money");
			double fee = Math.max(0, money - couponMoney);
			answer.put("fee", fmt(fee));
			if (fee > balance) {
				answer.put("code", 2);
				answer.put("balance", fmt(balance));
				return answer.toString();
			}
			balance -= fee;
			customer.put("balance", balance);
			pay(s, orderId, money, coupon, fee, "account", r.get("driverMp"), customer.getString("mp"));
			answer.put("code", 1);
			answer.put("balance", fmt(balance));
			return answer.toString();
		});

		// couponNo, money, driverMp, orderId, couponMoney -> "1", or "88" when already paid
		s.route("/upay_cash.php", r -> {
			String orderId = r.get("orderId");
			if (s.find("payments", "order_id", orderId) != null) {
				return "88";
			}
			double money = Double.parseDouble(r.get("money"));
			JSONObject coupon = usableCoupon(s, r.get("couponNo"));
			double couponMoney = coupon == null ? 0 : coupon.getDouble("money");
			pay(s, orderId, money, coupon, Math.max(0, money - couponMoney), "cash", r.get("driverMp"), null);
			return "1";
		});

		// mp, money, balance -> "1"
		s.route("/sms_tip.php", r -> {
			JSONObject row = new JSONObject();
			row.put("mp", DispatchServer.text(r.get("mp")));
			row.put("money", DispatchServer.text(r.get("money")));
			row.put("balance", DispatchServer.text(r.get("balance")));
			row.put("add_time", DispatchServer.now());
			s.table("sms").put(row);
			return "1";
		});

		// couponNo -> the amount, "0" when unknown or used
		s.route("/coupon_val.php", r -> {
			JSONObject coupon = usableCoupon(s, r.get("couponNo"));
			return coupon == null ? "0" : fmt(coupon.getDouble("money"));
		});

		// the report's fields -> "1", or "0" when the task is unknown or already reported
		s.route("/save_baodan.php", r -> {
			String orderId = r.get("orderId");
			JSONObject task = s.find("tasks", "id", orderId);
			if (task == null || "1".equals(task.optString("baodan_flag"))
					|| s.find("baodans", "order_id", orderId) != null) {
				return "0";
			}
			JSONObject row = new JSONObject();
			row.put("id", s.nextId("baodans"));
			row.put("order_id", task.getLong("id"));
			String driverId = r.get("driverId");
			row.put("driver_id", driverId == null || driverId.isEmpty() ? task.optLong("driver_id")
					: Long.parseLong(driverId));
			row.put("driver_mp", DispatchServer.text(r.get("driverMp")));
			String[] fields = { "bd_no", "customer_name", "start_addr", "end_addr", "licence_num",
					"wait_time", "distance", "money", "memo", "coupon_no", "coupon_money", "img",
					"sdcard_img" };
			for (String f : fields) {
				row.put(f, DispatchServer.text(r.get(f)));
			}
			row.put("mp", task.optString("mp"));
			row.put("bandanTime", DispatchServer.now());
			s.table("baodans").put(row);
			task.put("baodan_flag", "1");
			return "1";
		});

		// id -> the report's fields, 404 when unknown
		s.route("/baodan_detail.php", r -> {
			JSONObject row = s.find("baodans", "id", r.get("id"));
			if (row == null) {
				return null;
			}
			return pick(row, "bd_no", "start_addr", "mp", "money", "memo", "customer_name",
					"end_addr", "licence_num", "wait_time", "distance", "img").toString();
		});

		// driverId, currentPage -> {"list":[...],"size":n}, newest (highest id) first
		s.route("/baodan_history.php", r -> {
			List<JSONObject> rows = rows(s, "baodans", "driver_id", r.get("driverId"));
			rows.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject row : rows) {
				JSONObject o = pick(row, "bd_no", "start_addr", "end_addr", "customer_name",
						"bandanTime", "money");
				o.put("id", row.getLong("id"));
				out.add(o);
			}
			return DispatchServer.page(out, r.get("currentPage")).toString();
		});

		// multipart/form-data with a file part -> the stored path, "upload/<n>.jpg"
		s.route("/upload_order.php", r -> {
			byte[] data = filePart(r.body, r.contentType);
			if (data == null) {
				return null;
			}
			long n = System.currentTimeMillis();
			while (s.file("upload/" + n + ".jpg") != null) {
				n++;
			}
			String path = "upload/" + n + ".jpg";
			s.putFile(path, data);
			return path;
		});

		// mp, currentPage -> {"list":[{money,add_time,channel,balance}],"size":n}, newest first
		s.route("/recharge_list.php", r -> logPage(s, "recharges", r));
		s.route("/transaction_log.php", r -> logPage(s, "deductions", r));

		// driverId, currentPage -> {"list":[{add_time,in_money}],"size":n}, newest first
		s.route("/bill_statement.php", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject row : newestFirst(rows(s, "bills", "driver_id", r.get("driverId")), "add_time")) {
				out.add(pick(row, "add_time", "in_money"));
			}
			return DispatchServer.page(out, r.get("currentPage")).toString();
		});

		// content, linkMp, validateMp -> "1", or "0" when the content is empty
		s.route("/save_suggest.php", r -> {
			String content = DispatchServer.text(r.get("content")).trim();
			if (content.isEmpty()) {
				return "0";
			}
			JSONObject row = new JSONObject();
			row.put("id", s.nextId("suggests"));
			row.put("content", content);
			row.put("link_mp", DispatchServer.text(r.get("linkMp")));
			row.put("validate_mp", DispatchServer.text(r.get("validateMp")));
			row.put("add_time", DispatchServer.now());
			s.table("suggests").put(row);
			return "1";
		});
	}

	/** The coupon with this number if it is known and not used yet, else null. */
	static JSONObject usableCoupon(DispatchServer s, String couponNo) throws Exception {
		if (couponNo == null || couponNo.trim().isEmpty()) {
			return null;
		}
		JSONObject coupon = s.find("coupons", "coupon_no", couponNo.trim());
		return coupon == null || coupon.optInt("used") != 0 ? null : coupon;
	}

	/**
	 * Records the payment of a task, puts its money and coupon on the task and marks the coupon
	 * used.
	 */
	static void pay(DispatchServer s, String orderId, double money, JSONObject coupon, double fee,
			String way, String driverMp, String customerMp) throws Exception {
		JSONObject p = new JSONObject();
		p.put("id", s.nextId("payments"));
		p.put("order_id", Long.parseLong(orderId));
		p.put("money", fmt(money));
		p.put("coupon_no", coupon == null ? "" : coupon.getString("coupon_no"));
		p.put("coupon_money", coupon == null ? "0" : fmt(coupon.getDouble("money")));
		p.put("fee", fmt(fee));
		p.put("way", way);
		p.put("driver_mp", DispatchServer.text(driverMp));
		if (customerMp != null) {
			p.put("customer_mp", customerMp);
		}
		p.put("add_time", DispatchServer.now());
		s.table("payments").put(p);

		JSONObject task = s.find("tasks", "id", orderId);
		if (task != null) {
			task.put("money", fmt(money));
			task.put("coupon_no", coupon == null ? JSONObject.NULL : coupon.getString("coupon_no"));
			task.put("coupon_money", coupon == null ? JSONObject.NULL : fmt(coupon.getDouble("money")));
		}
		if (coupon != null) {
			coupon.put("used", 1);
		}
	}

	/** A page of the recharge or deduction rows of the phone number "mp", newest first. */
	static String logPage(DispatchServer s, String table, DispatchServer.Request r) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : newestFirst(rows(s, table, "mp", r.get("mp")), "add_time")) {
			out.add(pick(row, "money", "add_time", "channel", "balance"));
		}
		return DispatchServer.page(out, r.get("currentPage")).toString();
	}

	/** The rows of the table whose field has this value (compared as text). */
	static List<JSONObject> rows(DispatchServer s, String table, String field, String value) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = s.table(table);
		for (int i = 0; i < all.length(); i++) {
			JSONObject row = all.getJSONObject(i);
			if (value != null && value.equals(row.optString(field))) {
				out.add(row);
			}
		}
		return out;
	}

	/** Sorted by the time field, latest first; of equal times the later row comes first. */
	static List<JSONObject> newestFirst(List<JSONObject> rows, final String timeField) {
		Collections.reverse(rows);
		rows.sort((a, b) -> b.optString(timeField).compareTo(a.optString(timeField)));
		return rows;
	}

	/** A new object with these fields of the row, as text ("" when absent or null). */
	static JSONObject pick(JSONObject row, String... fields) throws Exception {
		JSONObject o = new JSONObject();
		for (String f : fields) {
			o.put(f, row.isNull(f) ? "" : row.optString(f));
		}
		return o;
	}

	/**
	 * The bytes of the first part of a multipart/form-data body that carries a filename, or null.
	 */
	static byte[] filePart(byte[] body, String contentType) {
		if (body == null || contentType == null || !contentType.startsWith("multipart/form-data")) {
			return null;
		}
		int b = contentType.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = contentType.substring(b + "boundary=".length());
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delim, 0);
		while (start >= 0) {
			int partStart = start + delim.length;
			int next = indexOf(body, delim, partStart);
			if (next < 0) {
				return null;
			}
			int headersEnd = indexOf(body, blank, partStart);
			if (headersEnd >= 0 && headersEnd < next) {
				String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
				if (headers.contains("filename=")) {
					int from = headersEnd + blank.length;
					int to = next - 2; // the CRLF before the delimiter
					byte[] data = new byte[to - from];
					System.arraycopy(body, from, data, 0, data.length);
					return data;
				}
			}
			start = next;
		}
		return null;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A whole amount without decimals ("120"), else as Java prints it ("12.5"). */
	static String fmt(double d) {
		return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : String.valueOf(d);
	}
}
