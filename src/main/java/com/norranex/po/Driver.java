/*
 * A plain holder filled by CarService's toDriver; it makes no checks and keeps whatever the server
 * sent.
 */
package com.norranex.po;

/**
 * A driver as others see him: his card, and in the nearby list his distance (juli, whole metres).
 * status is 1 idle, 2 busy; star is 1 to 5; avatar is the picture's full address.
 */
public class Driver {

	private long driverId;
	private String truename;
	private String nativePlace;
	/**
	 * Once filled by CarService this is never null: it is "" when the server had no picture.
	 */
	private String avatar;
	private int workYear;
	/**
	 * Read as a number and not checked against the values listed above.
	 */
	private int status;
	private int star;
	private int driveCnt;
	/**
	 * Set only by the nearby list. A driver read with findDriverDetail keeps it null.
	 */
	private String juli;

	public long getDriverId() {
		return driverId;
	}

	public void setDriverId(long driverId) {
		this.driverId = driverId;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getNativePlace() {
		return nativePlace;
	}

	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getWorkYear() {
		return workYear;
	}

	public void setWorkYear(int workYear) {
		this.workYear = workYear;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getDriveCnt() {
		return driveCnt;
	}

	public void setDriveCnt(int driveCnt) {
		this.driveCnt = driveCnt;
	}

	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}
}
