/*
 * Reads the server's newest version number into an AppVersion, or gives null when it cannot.
 */
package com.norranex.net;

import com.norranex.po.AppVersion;
import com.norranex.tools.CONSTANTS;

import org.json.JSONObject;

public class VersionService {

	/**
	 * The newest version on the server ({"version": n}); null on any failure.
	 */
	public static AppVersion getLatestVersion() {
		try {
			String out = FormPost.post(CONSTANTS.VERSION);
			if (out != null) {
				JSONObject jo = new JSONObject(out);
				AppVersion po = new AppVersion();
				// A missing or non-numeric "version" throws, so the call returns null rather than
				// a version of 0.
				po.setVersion(jo.getInt("version"));
				return po;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
