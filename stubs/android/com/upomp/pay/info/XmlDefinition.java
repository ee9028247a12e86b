// Stand-in for the UnionPay mobile plug-in's XmlDefinition (com.upomp.pay.info): the XML of a
// pay request (LanchPay.Req) and of its answer (LanchPay.Rsp).
package com.upomp.pay.info;

public class XmlDefinition {

	/**
	 * The pay request: the first count (at most 3) of merchantId, merchantOrderId,
	 * merchantOrderTime from Upomp_Pay_Info, then the sign.
	 */
	public static String ReturnXml(String sign, int count) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<upomp application=\"LanchPay.Req\" version=\"1.0.0\">");
		if (count >= 1) {
			sb.append(element("merchantId", Upomp_Pay_Info.merchantId));
		}
		if (count >= 2) {
			sb.append(element("merchantOrderId", Upomp_Pay_Info.merchantOrderId));
		}
		if (count >= 3) {
			sb.append(element("merchantOrderTime", Upomp_Pay_Info.merchantOrderTime));
		}
		sb.append(element("sign", sign));
		sb.append("</upomp>");
		return sb.toString();
	}

	/**
	 * The plug-in's answer: the order's merchant fields, respCode ("0000" paid, "9999" not paid)
	 * and respDesc.
	 */
	public static String ResponseXml(String merchantId, String merchantOrderId,
			String merchantOrderTime, String respCode, String respDesc) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<upomp application=\"LanchPay.Rsp\" version=\"1.0.0\">");
		sb.append(element("merchantId", merchantId));
		sb.append(element("merchantOrderId", merchantOrderId));
		sb.append(element("merchantOrderTime", merchantOrderTime));
		sb.append(element("respCode", respCode));
		sb.append(element("respDesc", respDesc));
		sb.append("</upomp>");
		return sb.toString();
	}

	/** The text of the first element named name in xml, or null. */
	public static String valueOf(String xml, String name) {
		if (xml == null) {
			return null;
		}
		int start = xml.indexOf("<" + name + ">");
		int end = xml.indexOf("</" + name + ">");
		if (start < 0 || end < start) {
			return null;
		}
		return xml.substring(start + name.length() + 2, end);
	}

	private static String element(String name, String value) {
		return "<" + name + ">" + (value == null ? "" : value) + "</" + name + ">";
	}
}
