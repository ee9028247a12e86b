/*
 * Builds every server endpoint once, at class load, by appending a fixed path to HOST, so all
 * requests follow a single base address.
 */
package com.norranex.tools;

/**
 * Addresses of the dispatch server. HOST is this machine unless the system property
 * norranex.host names another base address (no rebuild needed).
 */
public class CONSTANTS {

	/**
	 * Read when the class is initialised, so setting the property afterwards changes nothing; the
	 * base should have no trailing slash, since each path adds its own.
	 */
	public static final String HOST = System.getProperty("norranex.host", "http://127.0.0.1:8080");
	/** Prefix of a stored photo's path, as the upload answers it. */
	public static final String IMG_HOST = HOST + "/";

	/**
	 * Each value is HOST plus a path: with the property set to some base B, LOGIN reads B followed
	 * by /login.php.
	 */
	public static final String VERSION = HOST + "/version.php";
	public static final String APK_URL = HOST + "/driver.apk";
	public static final String LOGIN = HOST + "/login.php";
	public static final String REG = HOST + "/reg.php";
	public static final String CHANGE_STATUS = HOST + "/change_status.php";
	public static final String CHECK_BALANCE_STATUS = HOST + "/check_balance_status.php";
	public static final String CHANGE_POS = HOST + "/change_pos.php";
	public static final String CITY_LIST = HOST + "/city_list.php";
	public static final String NEARBY_DRIVER = HOST + "/nearby_driver.php";
	public static final String DRIVER_DETAIL = HOST + "/driver_detail.php";

	/**
	 * These end in an open query parameter, so callers append its value: PAIDAN_LIST plus a phone
	 * asks for that phone's list, and TASK_DETAIL plus an id asks for that task.
	 */
	public static final String PAIDAN_LIST = HOST + "/paidan_list.php?mp=";
	public static final String PreBAODAN_LIST = HOST + "/pre_baodan_list.php?mp=";
	public static final String TASK_DETAIL = HOST + "/task_detail.php?id=";
	public static final String UPDATE_TASK = HOST + "/update_task.php?id=";
	public static final String UPDATE_PAIDAN_START_TIME = HOST + "/update_paidan_start_time.php?id=";
	/**
	 * No query part here, unlike UPDATE_PAIDAN_START_TIME just above.
	 */
	public static final String UPDATE_PaiDan_Time = HOST + "/update_paidan_time.php";
	public static final String SAVE_ORDER = HOST + "/save_order.php";

	public static final String CUSTOMER_BALANCE = HOST + "/customer_balance.php";
	public static final String UPAY_EXECUTE = HOST + "/upay_execute.php";
	public static final String UPAY_CASH = HOST + "/upay_cash.php";
	public static final String SMS_TIP = HOST + "/sms_tip.php";
	public static final String COUPON_VAL = HOST + "/coupon_val.php";

	public static final String SAVE_BAODAN = HOST + "/save_baodan.php";
	public static final String BAODAN_DETAIL = HOST + "/baodan_detail.php";
	public static final String BAODAN_HISTORY = HOST + "/baodan_history.php";

	public static final String XML_SIGN = HOST + "/xml_sign.php";
	public static final String RECHARGE_ORDER = HOST + "/recharge_order.php";
	public static final String RECHARGE_LIST = HOST + "/recharge_list.php";
	public static final String TRANSACTION_LOG = HOST + "/transaction_log.php";
	public static final String BILL_STATEMENT = HOST + "/bill_statement.php";
	public static final String SAVE_SUGGEST = HOST + "/save_suggest.php";
}
