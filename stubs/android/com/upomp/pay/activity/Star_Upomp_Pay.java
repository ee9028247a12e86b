// Stand-in for the UnionPay mobile plug-in's Star_Upomp_Pay (com.upomp.pay.activity), which
// opens the bank's payment screens. There is no bank here: every payment is answered not paid.
package com.upomp.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.upomp.pay.info.Upomp_Pay_Info;
import com.upomp.pay.info.XmlDefinition;

import java.lang.reflect.Method;

/**
 * start_upomp_pay posts, on the main looper, the plug-in's answer to the calling activity's
 * onActivityResult(REQUEST_CODE, Activity.RESULT_OK, data), data holding the answer's XML as
 * UTF-8 bytes under "xml" (XmlDefinition.ResponseXml: respCode "9999" 未支付).
 */
public class Star_Upomp_Pay {

	public static final int REQUEST_CODE = 10;

	/** The last pay request XML handed to the plug-in. */
	public static String lastXml;

	public void start_upomp_pay(final Activity activity, String xml) {
		lastXml = xml;
		String answer = XmlDefinition.ResponseXml(XmlDefinition.valueOf(xml, "merchantId"),
				XmlDefinition.valueOf(xml, "merchantOrderId"),
				XmlDefinition.valueOf(xml, "merchantOrderTime"), "9999", "未支付");
		final Intent data = new Intent();
		try {
			data.putExtra("xml", answer.getBytes("utf-8"));
		} catch (Exception e) {
			Log.d(Upomp_Pay_Info.tag, "Exception is " + e);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class,
							int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					Log.d(Upomp_Pay_Info.tag, "Exception is " + e);
				}
			}
		});
	}
}
