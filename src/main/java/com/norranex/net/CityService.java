/*
 * Fetches the city list in one unpaged answer and maps each element's city_id and city_name into a
 * City.
 */
package com.norranex.net;

import com.norranex.po.City;
import com.norranex.tools.CONSTANTS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityService {

	/**
	 * The cities drivers can register in; an empty list on any failure.
	 */
	public List<City> findCityList() {
		List<City> list = new ArrayList<City>();
		try {
			String out = FormPost.post(CONSTANTS.CITY_LIST);
			if (out != null) {
				JSONArray jsonArray = new JSONObject(out).getJSONArray("list");
				// The list is filled apart and added at the end. A missing id or name on any city
				// therefore leaves the result empty.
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
