/*
 * Holds the driver's account calls, each a single FormPost request: login, registration, the
 * balance check, position reports, the pay signature and recharge orders. Each catches its own
 * failures and gives back null or false, so a caller must test the result before using it.
 */
package com.norranex.net;

import com.norranex.po.DriverPO;
import com.norranex.tools.CONSTANTS;

import org.json.JSONObject;

public class DriverService {

	/**
	 * The driver with this phone and password, frozen and audit status included; null when the
	 * server refuses (unknown phone, wrong password) or on any failure.
	 */
	public DriverPO login(String mp, String pwd, String androidToken) {
		try {
			String out = FormPost.post(CONSTANTS.LOGIN, "mp", mp, "pwd", pwd,
					"androidToken", androidToken);
			if (out != null) {
				JSONObject jo = new JSONObject(out);
				// Any code other than 1 ends in null, the same result a failure gives.
				if (jo.getInt("code") == 1) {
					DriverPO po = new DriverPO();
					po.setCode(1);
					po.setDriverId(jo.getLong("id"));
					po.setMp(jo.getString("mp"));
					po.setJobNumber(jo.getString("job_number"));
					po.setTruename(jo.getString("truename"));
					// Frozen and audit status are passed on as numbers; nothing here refuses a
					// frozen driver.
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
			String out = FormPost.post(CONSTANTS.REG, "mp", mp, "pwd", pwd, "cityName", cityName,
					"cityId", "" + cityId, "androidToken", androidToken);
			if (out != null) {
				JSONObject jo = new JSONObject(out);
				DriverPO po = new DriverPO();
				po.setCode(jo.getInt("code"));
				// Only code 1 carries an id, and the phone stored is the one sent, not one read
				// from the answer. Other codes, such as 17, come back with the code alone.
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
		// The answer object is handed back whole, so the caller reads "code" and "DRIVER_PERIOD"
		// itself.
		return FormPost.json(CONSTANTS.CHECK_BALANCE_STATUS, "driverId", "" + driverId);
	}

	/**
	 * Reports the driver's position. True when the server answers "1".
	 */
	public boolean changePos(String mp, double longitude, double latitude) {
		return FormPost.ok(CONSTANTS.CHANGE_POS, "mp", mp,
				"longitude", String.valueOf(longitude), "latitude", String.valueOf(latitude));
	}

	/**
	 * The server's signature of the pay request's text; null on any failure.
	 */
	public String getxmlSign(String original) {
		try {
			String out = FormPost.post(CONSTANTS.XML_SIGN, "original", original);
			// A blank body counts as no signature and gives null.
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
			String out = FormPost.post(CONSTANTS.RECHARGE_ORDER, "mp", mp, "money", money,
					"merchantOrderId", merchantOrderId, "merchantOrderTime", merchantOrderTime);
			if (out != null) {
				// The trimmed body is returned unchanged; the caller compares it with "1".
				return out.trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
