package com.norranex.net;

import com.norranex.tools.CONSTANTS;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Settles a task's fee: from the customer's account (execute) or in cash (executeForCash).
 */
public class UPay4DriverService {

	/**
	 * The customer's balance: "code" "1" with "balance", or "2" for an unknown account or a wrong
	 * password. Null when the server cannot be reached or answers something else.
	 */
	public static JSONObject getbalanceFn(String mp, String pwd) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mp", mp));
		params.add(new BasicNameValuePair("pwd", pwd));
		try {
			String out = post(CONSTANTS.CUSTOMER_BALANCE, params);
			if (out != null) {
				return new JSONObject(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Pays the fee from the customer's account. The answer holds "code" (1 paid, 7 wrong account
	 * or password, 2 balance too low, 88 already paid), "fee" (the amount taken, the money less
	 * the coupon) and "balance" (what the customer has left). Null on failure.
	 */
	public JSONObject execute(String mp, String pwd, String money, String driverMp,
			String orderId, String couponNo) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mp", mp));
		params.add(new BasicNameValuePair("pwd", pwd));
		params.add(new BasicNameValuePair("money", money));
		params.add(new BasicNameValuePair("driverMp", driverMp));
		params.add(new BasicNameValuePair("orderId", orderId));
		params.add(new BasicNameValuePair("couponNo", couponNo));
		try {
			String out = post(CONSTANTS.UPAY_EXECUTE, params);
			if (out != null) {
				return new JSONObject(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Records a cash payment: 1 when recorded, 88 when the task was already paid, 0 on failure.
	 */
	public int executeForCash(String couponNo, String money, String driverMp, String orderId,
			String couponMoney) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("couponNo", couponNo));
		params.add(new BasicNameValuePair("money", money));
		params.add(new BasicNameValuePair("driverMp", driverMp));
		params.add(new BasicNameValuePair("orderId", orderId));
		params.add(new BasicNameValuePair("couponMoney", couponMoney));
		try {
			String out = post(CONSTANTS.UPAY_CASH, params);
			if (out != null) {
				return Integer.parseInt(out.trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Asks the server to text the customer what was paid and what is left.
	 */
	public void sendSmsTip(String mp, String money, String balance) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mp", mp));
		params.add(new BasicNameValuePair("money", money));
		params.add(new BasicNameValuePair("balance", balance));
		try {
			post(CONSTANTS.SMS_TIP, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Posts the parameters as a UTF-8 form; the body of a 200 answer, else null. */
	private static String post(String url, List<NameValuePair> params) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost(new URI(url));
		request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = client.execute(request);
		if (response.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				return EntityUtils.toString(entity, "UTF-8");
			}
		}
		return null;
	}
}
