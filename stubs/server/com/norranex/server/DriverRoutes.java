/*
 * Stand-in for the dispatch server's driver side (the real server is not to be had): version and
 * package, login and registration, status, balance check, positions, cities, nearby drivers and
 * their cards, pay signatures and recharge orders, and the driver's tasks and orders. Every
 * answer is worked out from DispatchServer.db and changes it.
 */
package com.norranex.server;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverRoutes {

	/** Metres, as the app's screens use it. */
	static final double EARTH_RADIUS = 6378137.0;

	static final String[] TASK_ROW = { "id", "start_addr", "end_addr", "mp", "add_time", "subscribe", "status" };
	static final String[] TASK_DETAIL = { "id", "start_addr", "end_addr", "mp", "add_time", "arrive_time", "status",
			"pai_flag", "flag", "baodan_flag", "money", "coupon_no", "coupon_money" };
	static final String[] DRIVER_CARD = { "id", "truename", "native_place", "work_year", "drive_cnt", "star", "status",
			"avatar" };

	static void register(final DispatchServer s) {
		final JSONObject db = s.db;

		s.route("/version.php", r -> new JSONObject().put("version", db.getJSONObject("version").getInt("version")).toString());

		s.route("/driver.apk", r -> java.util.Base64.getDecoder().decode(db.getJSONObject("version").getString("package")));

		s.route("/login.php", r -> {
			JSONObject d = s.find("drivers", "mp", r.get("mp"));
			if (d == null || r.get("pwd") == null || !r.get("pwd").equals(d.optString("pwd"))) {
				return new JSONObject().put("code", 2).toString();
			}
			if (r.get("androidToken") != null) {
				d.put("android_token", r.get("androidToken"));
			}
			JSONObject out = new JSONObject();
			out.put("code", 1);
			out.put("id", d.getLong("id"));
			out.put("mp", d.getString("mp"));
			out.put("truename", d.optString("truename"));
			out.put("job_number", d.optString("job_number"));
			out.put("frozen", d.optInt("frozen"));
			out.put("audit_status", d.optInt("audit_status"));
			return out.toString();
		});

		s.route("/reg.php", r -> {
			String mp = r.get("mp");
			if (mp == null || mp.length() == 0 || r.get("pwd") == null) {
				return new JSONObject().put("code", 2).toString();
			}
			if (s.find("drivers", "mp", mp) != null) {
				return new JSONObject().put("code", 17).toString();
			}
			long id = s.nextId("drivers");
			JSONObject d = new JSONObject();
			d.put("id", id);
			d.put("mp", mp);
			d.put("pwd", r.get("pwd"));
			d.put("truename", "");
			d.put("job_number", "");
			d.put("frozen", 0);
			d.put("audit_status", 0);
			d.put("balance", 0.0);
			d.put("status", 3);
			d.put("city_id", Long.parseLong(r.get("cityId")));
			d.put("city_name", DispatchServer.text(r.get("cityName")));
			d.put("native_place", "");
			d.put("work_year", 0);
			d.put("star", 1);
			d.put("drive_cnt", 0);
			d.put("avatar", "");
			d.put("android_token", DispatchServer.text(r.get("androidToken")));
			s.table("drivers").put(d);
			return new JSONObject().put("code", 1).put("id", id).toString();
		});

		s.route("/change_status.php", r -> {
			JSONObject d = s.find("drivers", "id", r.get("driverId"));
			if (d == null) {
				return "2";
			}
			d.put("status", Integer.parseInt(r.get("status")));
			return "1";
		});

		s.route("/check_balance_status.php", r -> {
			JSONObject d = s.find("drivers", "id", r.get("driverId"));
			if (d == null) {
				return null;
			}
			int code = 8;
			if (d.optInt("frozen") == 1) {
				code = 77;
			} else if (d.optDouble("balance", 0) < db.getDouble("min_balance")) {
				code = 2;
			}
			return new JSONObject().put("code", code).put("DRIVER_PERIOD", db.opt("driver_period")).toString();
		});

		s.route("/change_pos.php", r -> {
			JSONObject d = s.find("drivers", "mp", r.get("mp"));
			if (d == null) {
				return "2";
			}
			d.put("longitude", Double.parseDouble(r.get("longitude")));
			d.put("latitude", Double.parseDouble(r.get("latitude")));
			return "1";
		});

		s.route("/city_list.php", r -> new JSONObject().put("list", s.table("cities")).toString());

		s.route("/nearby_driver.php", r -> {
			final double lng = Double.parseDouble(r.get("longitude"));
			final double lat = Double.parseDouble(r.get("latitude"));
			int page = r.get("page") == null ? 0 : Math.max(0, Integer.parseInt(r.get("page")));
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray drivers = s.table("drivers");
			for (int i = 0; i < drivers.length(); i++) {
				JSONObject d = drivers.getJSONObject(i);
				// Only drivers at work (1 idle, 2 in service), audited and not frozen.
				int status = d.optInt("status");
				if (d.isNull("longitude") || d.isNull("latitude") || d.optInt("audit_status") != 1
						|| d.optInt("frozen") != 0 || (status != 1 && status != 2)) {
					continue;
				}
				JSONObject row = copy(d, DRIVER_CARD);
				row.put("juli", Math.round(distance(lng, lat, d.getDouble("longitude"), d.getDouble("latitude"))));
				found.add(row);
			}
			Collections.sort(found, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return Long.compare(a.optLong("juli"), b.optLong("juli"));
				}
			});
			return DispatchServer.page(found, page * DispatchServer.PAGE_SIZE).toString();
		});

		s.route("/driver_detail.php", r -> {
			JSONObject d = s.find("drivers", "id", r.get("driverId"));
			return d == null ? null : copy(d, DRIVER_CARD).toString();
		});

		s.route("/xml_sign.php", r -> {
			String original = DispatchServer.text(r.get("original"));
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			byte[] digest = md.digest((original + db.getString("sign_secret")).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		});

		s.route("/recharge_order.php", r -> {
			if (s.find("drivers", "mp", r.get("mp")) == null || r.get("money") == null
					|| r.get("merchantOrderId") == null) {
				return "2";
			}
			JSONObject o = new JSONObject();
			o.put("id", s.nextId("recharge_orders"));
			o.put("mp", r.get("mp"));
			o.put("money", r.get("money"));
			o.put("merchant_order_id", r.get("merchantOrderId"));
			o.put("merchant_order_time", r.get("merchantOrderTime") == null ? JSONObject.NULL : r.get("merchantOrderTime"));
			o.put("status", "unpaid");
			o.put("add_time", DispatchServer.now());
			s.table("recharge_orders").put(o);
			return "1";
		});

		s.route("/paidan_list.php", r -> taskPage(s, r, false));

		s.route("/pre_baodan_list.php", r -> taskPage(s, r, true));

		s.route("/task_detail.php", r -> {
			JSONObject t = s.find("tasks", "id", r.get("id"));
			return t == null ? null : copy(t, TASK_DETAIL).toString();
		});

		s.route("/update_task.php", r -> {
			JSONObject t = s.find("tasks", "id", r.get("id"));
			if (t == null) {
				return "2";
			}
			t.put("status", "8");
			return "1";
		});

		s.route("/update_paidan_start_time.php", r -> {
			JSONObject t = s.find("tasks", "id", r.get("id"));
			if (t == null) {
				return "2";
			}
			String time = DispatchServer.now();
			t.put("start_time", time);
			t.put("arrive_time", time);
			t.put("status", "7");
			return "1";
		});

		s.route("/update_paidan_time.php", r -> {
			JSONObject t = s.find("tasks", "id", r.get("orderId"));
			if (t == null) {
				return "2";
			}
			t.put("second", Integer.parseInt(r.get("second")));
			t.put("all_distance", Double.parseDouble(r.get("allDistance")));
			return "1";
		});

		s.route("/save_order.php", r -> {
			JSONObject o = new JSONObject();
			o.put("id", s.nextId("orders"));
			o.put("start_addr", r.get("start_addr") == null ? JSONObject.NULL : r.get("start_addr"));
			o.put("end_addr", r.get("end_addr") == null ? JSONObject.NULL : r.get("end_addr"));
			o.put("mp", r.get("mp") == null ? JSONObject.NULL : r.get("mp"));
			o.put("add_time", DispatchServer.now());
			s.table("orders").put(o);
			return "1";
		});
	}

	/**
	 * One page (currentPage from 1) of the tasks of the driver with phone mp, newest first, as
	 * {"list": [...], "size": total}. toReport keeps only finished tasks not yet reported.
	 */
	static String taskPage(DispatchServer s, DispatchServer.Request r, boolean toReport) throws Exception {
		JSONObject d = s.find("drivers", "mp", r.get("mp"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray tasks = s.table("tasks");
		for (int i = 0; d != null && i < tasks.length(); i++) {
			JSONObject t = tasks.getJSONObject(i);
			if (t.optLong("driver_id") != d.getLong("id")) {
				continue;
			}
			if (toReport && !("8".equals(t.optString("status")) && "0".equals(t.optString("baodan_flag")))) {
				continue;
			}
			found.add(copy(t, TASK_ROW));
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optString("add_time").compareTo(a.optString("add_time"));
				return c != 0 ? c : Long.compare(b.optLong("id"), a.optLong("id"));
			}
		});
		return DispatchServer.page(found, r.get("currentPage")).toString();
	}

	/** The named fields of the row; a field the row lacks is JSON null. */
	static JSONObject copy(JSONObject row, String[] fields) throws Exception {
		JSONObject out = new JSONObject();
		for (String f : fields) {
			Object v = row.opt(f);
			out.put(f, v == null ? JSONObject.NULL : v);
		}
		return out;
	}

	/** Great-circle distance in metres between two points given in degrees. */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double h = Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
