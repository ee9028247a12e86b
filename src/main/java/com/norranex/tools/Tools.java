/*
 * Network state helper that reads the system connectivity service on each call and keeps nothing.
 */
package com.norranex.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

	/**
	 * True when the device has an active network that is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when there is no default network, and that counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
