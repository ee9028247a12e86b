package com.norranex.net;

import com.norranex.po.City;
import com.norranex.tools.CONSTANTS;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CityService {

	/**
	 * The cities drivers can register in; an empty list on any failure.
	 */
	public List<City> findCityList() {
		HttpClient client = new DefaultHttpClient();
		List<City> list = new ArrayList<City>();
		try {
			HttpPost request = new HttpPost(new URI(CONSTANTS.CITY_LIST));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					JSONArray jsonArray = new JSONObject(out).getJSONArray("list");
					List<City> tmp = new ArrayList<City>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						City po = new City();
						po.setCity_id(jsonObject.getLong("city_id"));
						po.setCity_name(jsonObject.getString("city_name"));
						tmp.add(po);
					}
					list.addAll(tmp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
