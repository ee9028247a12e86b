/*
 * A plain holder of one report's values, with getters and setters and no checks, so any field may
 * be null. BaodanService.saveForm sends each field under its own form name. It turns null into an
 * empty field and sends the two Long ids as their digits.
 */
package com.norranex.po;

/**
 * A driver's report (报单) of a finished task, as BaoDanUI fills it and BaodanService sends it.
 */
public class Baodan {

	/**
	 * The driver's phone, sent as "driverMp".
	 */
	private String driverMp;
	/**
	 * Sent as "orderId". Being a Long it may be null, which is sent as an empty field.
	 */
	private Long order_id;
	private String bd_no;
	private String customer_name;
	private String start_addr;
	private String end_addr;
	private String licence_num;
	private String wait_time;
	private String distance;
	/**
	 * Kept as the text given and sent without conversion.
	 */
	private String money;
	private String memo;
	/**
	 * Sent as "driverId"; a null value goes out empty.
	 */
	private Long driver_id;
	private String coupon_no;
	private String coupon_money;
	/**
	 * Sent under the name "img", not "imgPath".
	 */
	private String imgPath;
	/**
	 * Sent under its own name, alongside img.
	 */
	private String sdcard_img;

	public String getDriverMp() {
		return driverMp;
	}

	public void setDriverMp(String driverMp) {
		this.driverMp = driverMp;
	}

	public Long getOrder_id() {
		return order_id;
	}

	public void setOrder_id(Long order_id) {
		this.order_id = order_id;
	}

	public String getBd_no() {
		return bd_no;
	}

	public void setBd_no(String bd_no) {
		this.bd_no = bd_no;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getStart_addr() {
		return start_addr;
	}

	public void setStart_addr(String start_addr) {
		this.start_addr = start_addr;
	}

	public String getEnd_addr() {
		return end_addr;
	}

	public void setEnd_addr(String end_addr) {
		this.end_addr = end_addr;
	}

	public String getLicence_num() {
		return licence_num;
	}

	public void setLicence_num(String licence_num) {
		this.licence_num = licence_num;
	}

	public String getWait_time() {
		return wait_time;
	}

	public void setWait_time(String wait_time) {
		this.wait_time = wait_time;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Long getDriver_id() {
		return driver_id;
	}

	public void setDriver_id(Long driver_id) {
		this.driver_id = driver_id;
	}

	public String getCoupon_no() {
		return coupon_no;
	}

	public void setCoupon_no(String coupon_no) {
		this.coupon_no = coupon_no;
	}

	public String getCoupon_money() {
		return coupon_money;
	}

	public void setCoupon_money(String coupon_money) {
		this.coupon_money = coupon_money;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getSdcard_img() {
		return sdcard_img;
	}

	public void setSdcard_img(String sdcard_img) {
		this.sdcard_img = sdcard_img;
	}
}
