/*
 * Wraps the task (dispatch) endpoints: two paged list queries, a detail lookup and three update
 * calls that report success as a boolean. Each method opens its own client, performs one POST, and
 * shuts down the connection manager in finally, so nothing is shared between calls and each call
 * blocks until the server replies. List and detail responses are parsed with org.json into plain
 * HashMaps keyed by the names callers read, with missing or JSON-null text normalised to "" for
 * some fields and omitted for others. Failures never propagate: any exception becomes a null map
 * or a false result.
 */
package com.norranex.net;

import android.util.Log;

import com.norranex.tools.CONSTANTS;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class PaidanService {

	/**
	 * Fetches one page of entries for a driver and returns a map with "list" (a List of per-entry
	 * maps) and "allCnt" (the total count from the response's "size"). It returns null on a
	 * non-200 status, an empty entity, or any parse or network exception, so callers must check
	 * for null before reading either key.
	 */
	public static Map findPreBaoDanList(int currentPage, String driver_mp) {
		HttpClient client = new DefaultHttpClient();
		List<Map> list = new ArrayList<Map>();
		try {
			// driver_mp is appended straight after the constant with no URL encoding, so it must
			// already be URI-safe; otherwise new URI throws and the method returns null.
			String url = CONSTANTS.PreBAODAN_LIST + driver_mp
					+ "&currentPage=" + currentPage;
			HttpPost request = new HttpPost(new URI(url));// 列表
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");

					JSONObject jsonObj = new JSONObject(out);

					Object listObj = jsonObj.get("list");

					Object sizeObj = jsonObj.get("size");

					// The "list" value is re-parsed from its string form, so it must serialise to
					// a JSON array; any other shape throws and the whole page is lost.
					JSONArray jsonArray = new JSONArray(listObj.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						Map<String,Object> po = new HashMap<String,Object>();

						String endAddr = jsonObject.getString("end_addr");
						System.out.println("endAddr=" + endAddr);
						// Android's org.json returns a JSON null as the text "null", which is why
						// that literal is treated like an empty address and stored as "".
						if (!"null".equals(endAddr) && endAddr != null
								&& endAddr.length() > 0) {
							po.put("endAddr", endAddr);
						} else {
							po.put("endAddr", "");
						}

						String start_addr = jsonObject.getString("start_addr");
						System.out.println("start_addr=" + start_addr);
						if (!"null".equals(start_addr) && start_addr != null
								&& start_addr.length() > 0) {
							po.put("start_addr", start_addr);
						} else {
							po.put("start_addr", "");
						}

						String mp = jsonObject.getString("mp");
						if (mp != null) {
							po.put("mp", mp);
						}

						String add_time = jsonObject.getString("add_time");
						// Only timestamps longer than 16 characters are kept, cut to their first
						// 16; a value of 16 characters or fewer leaves no "add_time" key at all.
						if (add_time != null && add_time.length() > 16) {
							add_time = add_time.substring(0, 16);
							po.put("add_time", add_time);
						}

						String subscribe = jsonObject.getString("subscribe");
						if (subscribe != null && subscribe.length() > 0) {
							po.put("subscribe", subscribe);
						}

						// getLong throws when "id" is absent or not numeric, which aborts the
						// entire page rather than just this entry.
						Long id = jsonObject.getLong("id");
						po.put("id", id);
						
						String status = jsonObject.getString("status");
						if (status != null && status.length() > 0) {
							po.put("status", status);
						}

						list.add(po);

					}
					// "size" must parse as an int; a non-integer value throws here after the list
					// was built and the method returns null.
					Map m = new HashMap();
					m.put("list", list);
					m.put("allCnt", Integer.parseInt(sizeObj.toString()));
					return m;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * Marks a task as started for the given driver; both ids are concatenated into the query
	 * string, and a null id becomes the text "null" in the URL.
	 */
	public static boolean updatePaidanStartTime(Long paidanId,Long driverId) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(new URI(CONSTANTS.UPDATE_PAIDAN_START_TIME+paidanId+"&driverId="+driverId));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					out = out.trim();
					// Success requires the trimmed body to be exactly "1"; any other text, a
					// non-200 status or an exception returns false.
					if ("1".equals(out)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}
	

	/**
	 * Reports the elapsed seconds and total distance for a task as form fields; e.g. second=95 and
	 * allDistance=3.5 are sent as "95" and "3.5" through String.valueOf.
	 */
	public static boolean updatePaidanTime(Long paidanId,int second,double allDistance) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(
					new URI(CONSTANTS.UPDATE_PaiDan_Time));
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// 添加参数
			
			params.add(new BasicNameValuePair("orderId", "" + paidanId));
			params.add(new BasicNameValuePair("second", String.valueOf(second)));
			params.add(new BasicNameValuePair("allDistance", String.valueOf(allDistance)));
			
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					out = out.trim();
					if ("1".equals(out)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}
	

	/**
	 * Updates a task by appending its id to the endpoint URL, returning true only when the trimmed
	 * reply is "1".
	 */
	public static boolean updatePaidanStatus(Long paidanId) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(new URI(CONSTANTS.UPDATE_TASK
					+ paidanId));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					out = out.trim();
					if ("1".equals(out)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return false;
	}

	/**
	 * Loads one task's details into a map keyed by the response's field names plus "sourceFlag"
	 * and the requested "id". A 200 status with no entity returns null, as does any exception.
	 */
	public static Map loadMyTaskDetail(Long id) {
		HttpClient client = new DefaultHttpClient();
		Map po = null;
		try {
			HttpPost request = new HttpPost(new URI(CONSTANTS.TASK_DETAIL + id));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					JSONObject jsonObject = new JSONObject(out);
					po = new HashMap();

					String end_addr = jsonObject.getString("end_addr");
					System.out.println("end_addr=" + end_addr);
					if (end_addr != null && end_addr.length() > 0) {
						po.put("end_addr", end_addr);
					}

					String start_addr = jsonObject.getString("start_addr");
					System.out.println("start_addr=" + start_addr);
					if (start_addr != null && start_addr.length() > 0) {
						po.put("start_addr", start_addr);
					} else {
						po.put("start_addr", "");
					}

					String mp = jsonObject.getString("mp");
					if (mp != null) {
						po.put("mp", mp);
					}

					String add_time = jsonObject.getString("add_time");
					if (add_time != null && add_time.length() > 0) {
						po.put("add_time", add_time);
					}

					String arrive_time = jsonObject.getString("arrive_time");
					if (arrive_time != null && arrive_time.length() > 0) {
						po.put("arrive_time", arrive_time);
					} else {
						po.put("arrive_time", "");
					}

					// Only statuses "1", "7" and "8" are copied; any other non-empty status leaves
					// no "status" key, while a missing-text, empty or "null" status becomes "0".
					String status = jsonObject.getString("status");
					if (status != null && !"null".equals(status)
							&& !"".equals(status)) {

						if ("1".equals(status)) {
							po.put("status", "1");
						}
						if ("8".equals(status)) {
							po.put("status", "8");
						}
						
						if ("7".equals(status)) {
							po.put("status", "7");
						}

					} else {
						po.put("status", "0");
					}
					
					// pai_flag is stored as returned, so a JSON null arrives as the text "null"
					// rather than being filtered.
					String pai_flag=jsonObject.getString("pai_flag");
					po.put("pai_flag", pai_flag);
					
					// sourceFlag is stored as an Integer; a non-numeric value throws
					// NumberFormatException and the whole detail lookup returns null.
					String sourceFlag = jsonObject.getString("flag");
					if (sourceFlag != null && !sourceFlag.equals("null")) {
						po.put("sourceFlag", Integer.parseInt(sourceFlag));
					}
					
					String baodan_flag = jsonObject.getString("baodan_flag");
					
					po.put("baodan_flag", String.valueOf(baodan_flag));
					po.put("id", id);
					
					
					String money = jsonObject.getString("money");
					if (money != null && money.length() > 0 && !"null".equals(money)) {
						po.put("money", money);
					}
					String coupon_no = jsonObject.getString("coupon_no");
					if (coupon_no != null && coupon_no.length() > 0 && !"null".equals(coupon_no)) {
						po.put("coupon_no", coupon_no);
					}
					// coupon_money always gets a key, defaulting to "", whereas money and
					// coupon_no are left out when empty or "null".
					String coupon_money = jsonObject.getString("coupon_money");
					if (coupon_money != null && coupon_money.length() > 0 && !"null".equals(coupon_money)) {
						po.put("coupon_money", coupon_money);
					}else{
						po.put("coupon_money","");
					}
					
					
				}
				// Reached for any 200 response, so po is still null here when the entity was
				// absent.
				return po;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Same request and parsing as findPreBaoDanList but against the task list endpoint, and the
	 * request URL is logged before sending.
	 */
	public static Map getMyTaskList(int currentPage, String driver_mp) {
		HttpClient client = new DefaultHttpClient();
		List<Map> list = new ArrayList<Map>();
		try {
			String url = CONSTANTS.PAIDAN_LIST + driver_mp + "&currentPage="
					+ currentPage;
			Log.e("派单列表",url);
			HttpPost request = new HttpPost(new URI(url));// 列表
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");

					JSONObject jsonObj = new JSONObject(out);

					Object listObj = jsonObj.get("list");

					Object sizeObj = jsonObj.get("size");

					JSONArray jsonArray = new JSONArray(listObj.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						Map<String,Object> po = new HashMap<String,Object>();

						String endAddr = jsonObject.getString("end_addr");
						System.out.println("endAddr=" + endAddr);
						if (!"null".equals(endAddr) && endAddr != null
								&& endAddr.length() > 0) {
							po.put("endAddr", endAddr);
						} else {
							po.put("endAddr", "");
						}

						String start_addr = jsonObject.getString("start_addr");
						System.out.println("start_addr=" + start_addr);
						if (!"null".equals(start_addr) && start_addr != null
								&& start_addr.length() > 0) {
							po.put("start_addr", start_addr);
						} else {
							po.put("start_addr", "");
						}

						String mp = jsonObject.getString("mp");
						if (mp != null) {
							po.put("mp", mp);
						}

						String add_time = jsonObject.getString("add_time");
						// As in the other list method, a timestamp of 16 characters or fewer is
						// dropped instead of stored.
						if (add_time != null && add_time.length() > 16) {
							add_time = add_time.substring(0, 16);
							po.put("add_time", add_time);
						}

						String subscribe = jsonObject.getString("subscribe");
						if (subscribe != null && subscribe.length() > 0) {
							po.put("subscribe", subscribe);
						}

						Long id = jsonObject.getLong("id");
						po.put("id", id);
						
						String status = jsonObject.getString("status");
						if (status != null && status.length() > 0) {
							po.put("status", status);
						}

						list.add(po);

					}
					// allCnt is the server's total count, not the size of this page's list, so
					// callers can compute how many pages remain.
					Map m = new HashMap();
					m.put("list", list);
					m.put("allCnt", Integer.parseInt(sizeObj.toString()));
					return m;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
	
	
}
