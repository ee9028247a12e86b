package com.norranex.net;

import com.norranex.po.BillStatePO;
import com.norranex.tools.CONSTANTS;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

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
 * The driver's bill statement (对账单).
 */
public class BillStatementDao {

	/**
	 * One page (10 rows, the first page is 1) of the driver's statement; an empty list when
	 * there is none or the server cannot be reached.
	 */
	public List<BillStatePO> findMyBillStatePage(Long driverId, int page) {
		List<BillStatePO> list = new ArrayList<BillStatePO>();
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(new URI(CONSTANTS.BILL_STATEMENT));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("driverId", "" + driverId));
			params.add(new BasicNameValuePair("currentPage", "" + page));
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					JSONArray jsonArray = new JSONObject(out).getJSONArray("list");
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
