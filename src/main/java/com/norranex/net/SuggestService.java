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

/**
 * Feedback (意见反馈).
 */
public class SuggestService {

	/**
	 * Sends the feedback with the contact number typed and the logged-in number (either may be
	 * null, sent as empty). True when the server answers "1".
	 */
	public boolean saveSuggest(String content, String linkMp, String validateMp) {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(new URI(CONSTANTS.SAVE_SUGGEST));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("content", content == null ? "" : content));
			params.add(new BasicNameValuePair("linkMp", linkMp == null ? "" : linkMp));
			params.add(new BasicNameValuePair("validateMp", validateMp == null ? "" : validateMp));
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					if ("1".equals(out.trim())) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
