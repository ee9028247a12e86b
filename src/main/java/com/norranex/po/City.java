/*
 * One city from CityService's list, with the id and name the server gave.
 */
package com.norranex.po;

public class City {

	private long city_id;
	private String city_name;

	public long getCity_id() {
		return city_id;
	}

	public void setCity_id(long city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}
}
