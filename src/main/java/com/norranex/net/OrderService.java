/*
 * Sends a new order's start address, end address and phone-like "mp" field to the order-saving
 * endpoint as a UTF-8 form POST and hands back the server's raw reply text. Each call creates its
 * own HTTP client and shuts down its connection manager in the finally block, so calls share no
 * connection state.
 */
package com.norranex.net;

import android.util.Log;

import com.norranex.po.Order;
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

public class OrderService {

	
	/**
	 * Returns the response body only when the status is 200 and an entity is present; a non-200
	 * status, an empty entity or any exception (including a null po or a bad URI) yields null.
	 */
	public static String saveOrder(Order po) {
		HttpClient client = new DefaultHttpClient();
		try {
			Log.e("请求路径",CONSTANTS.SAVE_ORDER);
			HttpPost request = new HttpPost(new URI(CONSTANTS.SAVE_ORDER));// 保存订单
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);   
			nameValuePairs.add(new BasicNameValuePair("start_addr", po.getStartAddr()));//起点  
			nameValuePairs.add(new BasicNameValuePair("end_addr", po.getEndAddr()));//终点 
			nameValuePairs.add(new BasicNameValuePair("mp", po.getMp()));  
			// The form body is encoded as UTF-8, so non-ASCII addresses are sent intact rather
			// than mangled by a default charset.
			request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));  
			
			
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					
					Log.e("保存订单","out="+out);
					return out;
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
