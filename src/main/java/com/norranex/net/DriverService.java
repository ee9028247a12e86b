package com.norranex.net;

import com.norranex.po.DriverPO;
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

public class DriverService {

	/**
	 * The driver with this phone and password, frozen and audit status included; null when the
	 * server refuses (unknown phone, wrong password) or on any failure.
	 */
	public DriverPO login(String mp, String pwd, String androidToken) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mp", mp));
			params.add(new BasicNameValuePair("pwd", pwd));
			params.add(new BasicNameValuePair("androidToken", androidToken));
			String out = send(CONSTANTS.LOGIN, params);
			if (out != null) {
				JSONObject jo = new JSONObject(out);
				if (jo.getInt("code") == 1) {
					DriverPO po = new DriverPO();
					po.setCode(1);
					po.setDriverId(jo.getLong("id"));
					po.setMp(jo.getString("mp"));
					po.setJobNumber(jo.getString("job_number"));
					po.setTruename(jo.getString("truename"));
					po.setFrozen(jo.getInt("frozen"));
					po.setAuditStatus(jo.getInt("audit_status"));
					return po;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Registers a driver. The answer's code is in getCode(): 1 registered (with his id and phone),
	 * 17 the number is taken. Null on any failure.
	 */
	public DriverPO reg(String mp, String pwd, String cityName, long cityId, String androidToken) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mp", mp));
			params.add(new BasicNameValuePair("pwd", pwd));
			params.add(new BasicNameValuePair("cityName", cityName));
			params.add(new BasicNameValuePair("cityId", "" + cityId));
			params.add(new BasicNameValuePair("androidToken", androidToken));
			String out = send(CONSTANTS.REG, params);
			if (out != null) {
				JSONObject jo = new JSONObject(out);
				DriverPO po = new DriverPO();
				po.setCode(jo.getInt("code"));
				if (po.getCode() == 1) {
					po.setDriverId(jo.getLong("id"));
					po.setMp(mp);
				}
				return po;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * {"code": 77 frozen, 2 balance too low, 8 fine; "DRIVER_PERIOD": minutes between position
	 * reports}; null on any failure.
	 */
	public JSONObject checkBalanceStatusFn(Long driverId) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("driverId", "" + driverId));
			String out = send(CONSTANTS.CHECK_BALANCE_STATUS, params);
			if (out != null) {
				return new JSONObject(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reports the driver's position. True when the server answers "1".
	 */
	public boolean changePos(String mp, double longitude, double latitude) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mp", mp));
			params.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
			params.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
			String out = send(CONSTANTS.CHANGE_POS, params);
			if (out != null && "1".equals(out.trim())) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The server's signature of the pay request's text; null on any failure.
	 */
	public String getxmlSign(String original) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("original", original));
			String out = send(CONSTANTS.XML_SIGN, params);
			if (out != null && out.trim().length() > 0) {
				return out.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Records a recharge order (unpaid) and returns the server's code, "1" when recorded; null on
	 * any failure.
	 */
	public String post(String mp, String money, String merchantOrderId, String merchantOrderTime) {
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mp", mp));
			params.add(new BasicNameValuePair("money", money));
			params.add(new BasicNameValuePair("merchantOrderId", merchantOrderId));
			params.add(new BasicNameValuePair("merchantOrderTime", merchantOrderTime));
			String out = send(CONSTANTS.RECHARGE_ORDER, params);
			if (out != null) {
				return out.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Posts the parameters as a UTF-8 form; the answer's text, or null when it is not a 200 with a
	 * body.
	 */
	private String send(String address, List<NameValuePair> params) throws Exception {
		HttpClient client = new DefaultHttpClient();
		HttpPost request = new HttpPost(new URI(address));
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
