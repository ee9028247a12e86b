package com.norranex.net;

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
 * Deductions from the driver's account (扣款记录).
 */
public class TransactionLogDao {

	/**
	 * One page (10 rows, the first page is 1) of the driver's deductions, newest first: "list"
	 * holds a map per row with Strings money, add_time, channel and balance; "size" is the
	 * Integer total. Null on failure.
	 */
	public static Map findMyLogList(int page, String mp) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(new URI(CONSTANTS.TRANSACTION_LOG));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mp", mp));
			params.add(new BasicNameValuePair("currentPage", "" + page));
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					JSONObject jsonObj = new JSONObject(out);
					JSONArray jsonArray = jsonObj.getJSONArray("list");
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						Map<String, Object> po = new HashMap<String, Object>();
						po.put("money", jsonObject.optString("money", ""));
						po.put("add_time", jsonObject.optString("add_time", ""));
						po.put("channel", jsonObject.optString("channel", ""));
						po.put("balance", jsonObject.optString("balance", ""));
						list.add(po);
					}
					Map m = new HashMap();
					m.put("list", list);
					m.put("size", Integer.valueOf(jsonObj.getInt("size")));
					return m;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
