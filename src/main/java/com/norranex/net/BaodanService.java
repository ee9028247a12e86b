package com.norranex.net;

import com.norranex.po.Baodan;
import com.norranex.tools.CONSTANTS;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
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
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("driverMp", text(po.getDriverMp())));
		params.add(new BasicNameValuePair("orderId", text(po.getOrder_id())));
		params.add(new BasicNameValuePair("bd_no", text(po.getBd_no())));
		params.add(new BasicNameValuePair("customer_name", text(po.getCustomer_name())));
		params.add(new BasicNameValuePair("start_addr", text(po.getStart_addr())));
		params.add(new BasicNameValuePair("end_addr", text(po.getEnd_addr())));
		params.add(new BasicNameValuePair("licence_num", text(po.getLicence_num())));
		params.add(new BasicNameValuePair("wait_time", text(po.getWait_time())));
		params.add(new BasicNameValuePair("distance", text(po.getDistance())));
		params.add(new BasicNameValuePair("money", text(po.getMoney())));
		params.add(new BasicNameValuePair("memo", text(po.getMemo())));
		params.add(new BasicNameValuePair("driverId", text(po.getDriver_id())));
		params.add(new BasicNameValuePair("coupon_no", text(po.getCoupon_no())));
		params.add(new BasicNameValuePair("coupon_money", text(po.getCoupon_money())));
		params.add(new BasicNameValuePair("img", text(po.getImgPath())));
		params.add(new BasicNameValuePair("sdcard_img", text(po.getSdcard_img())));
		try {
			String out = post(CONSTANTS.SAVE_BAODAN, params);
			if (out != null && "1".equals(out.trim())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * One report: bd_no, start_addr, mp (the customer's), money, memo, customer_name, end_addr,
	 * licence_num, wait_time, distance and img (the photo's stored path), all Strings. An empty
	 * map when the report is unknown or the server cannot be reached.
	 */
	public static Map<String, Object> loadBaoDanDetail(String id) {
		Map<String, Object> po = new HashMap<String, Object>();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));
		try {
			String out = post(CONSTANTS.BAODAN_DETAIL, params);
			if (out != null) {
				JSONObject jsonObject = new JSONObject(out);
				String[] keys = { "bd_no", "start_addr", "mp", "money", "memo", "customer_name",
						"end_addr", "licence_num", "wait_time", "distance", "img" };
				for (String key : keys) {
					po.put(key, jsonObject.optString(key, ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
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
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("driverId", "" + driverId));
		params.add(new BasicNameValuePair("currentPage", "" + page));
		try {
			String out = post(CONSTANTS.BAODAN_HISTORY, params);
			if (out != null) {
				JSONObject jsonObj = new JSONObject(out);
				JSONArray jsonArray = jsonObj.getJSONArray("list");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Map<String, Object> po = new HashMap<String, Object>();
					po.put("id", Long.valueOf(jsonObject.getLong("id")));
					po.put("bd_no", jsonObject.optString("bd_no", ""));
					po.put("start_addr", jsonObject.optString("start_addr", ""));
					po.put("end_addr", jsonObject.optString("end_addr", ""));
					po.put("customer_name", jsonObject.optString("customer_name", ""));
					po.put("bandanTime", jsonObject.optString("bandanTime", ""));
					po.put("money", jsonObject.optString("money", ""));
					list.add(po);
				}
				Map m = new HashMap();
				m.put("list", list);
				m.put("size", Integer.valueOf(jsonObj.getInt("size")));
				return m;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	/** Posts the parameters as a UTF-8 form; the body of a 200 answer, else null. */
	private static String post(String url, List<NameValuePair> params) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost(new URI(url));
		request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = client.execute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return EntityUtils.toString(entity, "UTF-8");
			}
		}
		return null;
	}
}
