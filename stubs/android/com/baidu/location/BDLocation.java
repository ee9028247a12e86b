// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location): one position fix.
package com.baidu.location;

/**
 * One position fix as LocationClient hands it to its listeners: latitude, longitude, radius (the
 * accuracy in metres) and derect (the heading in degrees).
 */
public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private float derect;

	public BDLocation(double latitude, double longitude, float radius, float derect) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.derect = derect;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getDerect() {
		return derect;
	}
}
