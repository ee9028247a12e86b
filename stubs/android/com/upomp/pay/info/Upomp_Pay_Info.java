// Stand-in for the UnionPay mobile plug-in's Upomp_Pay_Info (com.upomp.pay.info): the merchant
// fields of the payment being made, kept in static fields.
package com.upomp.pay.info;

public class Upomp_Pay_Info {

	/** Log tag. */
	public static String tag = "upomp";

	/** The merchant's number at the bank (the app signs "merchantId=YOUR_MERCHANT_ID&..."). */
	public static String merchantId = "YOUR_MERCHANT_ID";
	/** yyyyMMddHHmmss */
	public static String merchantOrderTime;
	public static String merchantOrderId;
	/** The string to be signed. */
	public static String originalsign;
	/** The server's signature of originalsign. */
	public static String xmlSign;
}
