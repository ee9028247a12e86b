/*
 * Asks the server for the nearby drivers or for one driver and builds Driver objects through
 * toDriver, which reads the fields both answers share. The nearby list also adds each driver's
 * distance. Both methods catch every failure and give an empty list or null.
 */
package com.norranex.net;

import com.norranex.po.Driver;
import com.norranex.tools.CONSTANTS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarService {

	/**
	 * One page (page 0 is the first, 10 a page) of the working drivers nearest the point, nearest
	 * first, each with juli in whole metres. An empty list on any failure.
	 */
	public List<Driver> findNearByDriver(double longitude, double latitude, int page) {
		List<Driver> list = new ArrayList<Driver>();
		try {
			String out = FormPost.post(CONSTANTS.NEARBY_DRIVER, "longitude", String.valueOf(longitude),
					"latitude", String.valueOf(latitude), "page", String.valueOf(page));
			if (out != null) {
				JSONArray jsonArray = new JSONObject(out).getJSONArray("list");
				// Rows are collected apart and added only when every one is read, so a failure on
				// one row empties the whole page.
				List<Driver> tmp = new ArrayList<Driver>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Driver po = toDriver(jsonObject);
					// getString throws when "juli" is missing, which sends the whole call to the
					// catch.
					po.setJuli(jsonObject.getString("juli"));
					tmp.add(po);
				}
				list.addAll(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * One driver's card; null on any failure.
	 */
	public Driver findDriverDetail(long driverId) {
		try {
			String out = FormPost.post(CONSTANTS.DRIVER_DETAIL, "driverId", String.valueOf(driverId));
			if (out != null) {
				return toDriver(new JSONObject(out));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The avatar comes as a stored path and is given back with CONSTANTS.IMG_HOST before it; none
	 * gives "".
	 */
	private static Driver toDriver(JSONObject jsonObject) throws Exception {
		Driver po = new Driver();
		// Each getter here throws when its field is missing or of the wrong kind. One incomplete
		// driver therefore fails the whole call.
		po.setDriverId(jsonObject.getLong("id"));
		po.setTruename(jsonObject.getString("truename"));
		po.setNativePlace(jsonObject.getString("native_place"));
		po.setWorkYear(jsonObject.getInt("work_year"));
		po.setDriveCnt(jsonObject.getInt("drive_cnt"));
		po.setStar(jsonObject.getInt("star"));
		po.setStatus(jsonObject.getInt("status"));
		String avatar = jsonObject.getString("avatar");
		// org.json gives a JSON null back as the text "null", which is why that text is checked. A
		// path of "a.jpg" becomes CONSTANTS.IMG_HOST followed by "a.jpg".
		if (avatar != null && avatar.length() > 0 && !"null".equals(avatar)) {
			po.setAvatar(CONSTANTS.IMG_HOST + avatar);
		} else {
			po.setAvatar("");
		}
		return po;
	}
}
