// Stand-in for the Baidu map SDK's BMapManager (com.baidu.mapapi): the map engine's manager. It
// only keeps the key it is given; there is no engine.
package com.baidu.mapapi;

import android.content.Context;

/**
 * Made once for the application, init'ed with the map key, destroyed on the way out.
 */
public class BMapManager {

	private Context context;
	private String key;
	private boolean destroyed = false;

	public BMapManager(Context context) {
		this.context = context;
	}

	/**
	 * Returns true for any key without checking it, while Baidu's manager validates the key.
	 */
	public boolean init(String strKey) {
		this.key = strKey;
		destroyed = false;
		return true;
	}

	public void destroy() {
		destroyed = true;
	}
}
