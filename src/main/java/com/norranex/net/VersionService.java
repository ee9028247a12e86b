package com.norranex.net;

import com.norranex.po.AppVersion;
import com.norranex.tools.CONSTANTS;

import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class VersionService {

	/**
	 * The newest version on the server ({"version": n}); null on any failure.
	 */
	public static AppVersion getLatestVersion() {
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(new URI(CONSTANTS.VERSION));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String out = EntityUtils.toString(entity, "UTF-8");
					JSONObject jo = new JSONObject(out);
					AppVersion po = new AppVersion();
					po.setVersion(jo.getInt("version"));
					return po;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
