// Stand-in for the UnionPay mobile plug-in's CreateOriginal (com.upomp.pay.help): builds the
// string to be signed from Upomp_Pay_Info's merchant fields.
package com.upomp.pay.help;

import com.upomp.pay.info.Upomp_Pay_Info;

public class CreateOriginal {

	/**
	 * The first count (at most 3) of merchantId, merchantOrderId, merchantOrderTime as
	 * "name=value" joined by "&"; 3 gives
	 * "merchantId=..&merchantOrderId=..&merchantOrderTime=..".
	 */
	public static String CreateOriginal_Sign(int count) {
		String[] names = { "merchantId", "merchantOrderId", "merchantOrderTime" };
		String[] values = { Upomp_Pay_Info.merchantId, Upomp_Pay_Info.merchantOrderId,
				Upomp_Pay_Info.merchantOrderTime };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count && i < names.length; i++) {
			if (i > 0) {
				sb.append("&");
			}
			sb.append(names[i]).append("=").append(values[i]);
		}
		return sb.toString();
	}
}
