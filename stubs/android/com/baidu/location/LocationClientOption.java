// Stand-in for the Baidu location SDK's LocationClientOption (com.baidu.location).
package com.baidu.location;

/**
 * How a LocationClient locates: GPS on or off, coordinate type, scan span (milliseconds between
 * fixes) and whether a cached fix may be used.
 */
public class LocationClientOption {

	private boolean openGps;
	/**
	 * Never applied: positions keep the GPS coordinates, while Baidu's SDK converts them to this
	 * type.
	 */
	private String coorType = "gcj02";
	private int scanSpan;
	private boolean cacheDisabled;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void disableCache(boolean cacheDisabled) {
		this.cacheDisabled = cacheDisabled;
	}
}
