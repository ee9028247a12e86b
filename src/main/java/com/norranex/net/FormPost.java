/*
 * Every service call goes through post, which sends one form and gives back the body. ok, json and
 * page then read that body as a "1" acknowledgement, a JSON object or a page of rows. post throws
 * on network and URL errors and leaves the catching to its callers; ok and json catch and return
 * false or null. No state is kept between calls, because each post opens its own client.
 */
package com.norranex.net;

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
 * How the services talk to the server: a POST of a UTF-8 form, the "1" that answers a record
 * kept, a JSON answer, and the paged answer {"list": [...], "size": n} that several of them get back.
 */
class FormPost {

	/**
	 * Posts the names and values (name, value, name, value, ...) as a UTF-8 form, or an empty
	 * POST when there are none; the body of a 200 answer, else null. The connection is closed
	 * after the answer.
	 */
	static String post(String url, String... namesAndValues) throws Exception {
		// A new client is made per call and shut down in the finally below, so no connection
		// outlives the call, whether it returns or throws.
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(new URI(url));
			if (namesAndValues.length > 0) {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Values must come in pairs: ("mp", "138", "page", "1") gives two fields. An odd
				// count reads past the array's end and throws.
				for (int i = 0; i < namesAndValues.length; i += 2) {
					params.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
				}
				request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			HttpResponse response = client.execute(request);
			// Any status other than 200 yields null, and so does a 200 answer without a body.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					return EntityUtils.toString(entity, "UTF-8");
				}
			}
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/** True when the server answers the post with "1"; false on any other answer or failure. */
	static boolean ok(String url, String... namesAndValues) {
		try {
			String out = post(url, namesAndValues);
			// The body is trimmed, so "1\n" counts; "0", "" and null do not.
			return out != null && "1".equals(out.trim());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** The server's JSON answer to the post; null when it cannot be had or read. */
	static JSONObject json(String url, String... namesAndValues) {
		try {
			String out = post(url, namesAndValues);
			if (out != null) {
				return new JSONObject(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A paged answer as the list screens take it: "list" holds a map per row with the keys, "id"
	 * as a Long and the others as Strings ("" when absent); "size" is the Integer total. Throws
	 * when the answer is not such a page.
	 */
	static Map page(String out, String... keys) throws Exception {
		JSONObject jsonObj = new JSONObject(out);
		JSONArray jsonArray = jsonObj.getJSONArray("list");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Map<String, Object> po = new HashMap<String, Object>();
			for (String key : keys) {
				// "id" is the only key read as a number, and it must be present; the other keys
				// default to "". With keys "id" and "money", a row {"id":7} becomes {id=7L,
				// money=""}.
				if ("id".equals(key)) {
					po.put(key, Long.valueOf(jsonObject.getLong(key)));
				} else {
					po.put(key, jsonObject.optString(key, ""));
				}
			}
			list.add(po);
		}
		Map m = new HashMap();
		m.put("list", list);
		// "size" is the total the server reports, not the number of rows on this page. A missing
		// size throws.
		m.put("size", Integer.valueOf(jsonObj.getInt("size")));
		return m;
	}
}
