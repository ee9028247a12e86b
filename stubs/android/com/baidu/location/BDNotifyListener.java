// Stand-in for the Baidu location SDK's BDNotifyListener (com.baidu.location): a position
// reminder. The stand-in never calls it (nothing registers one).
package com.baidu.location;

/**
 * Subclassed to hear when the device comes near a point.
 */
public class BDNotifyListener {

	public void onNotify(BDLocation location, float distance) {
	}
}
