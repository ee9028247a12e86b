// Stand-in for the Baidu map SDK's MyLocationOverlay (com.baidu.mapapi.map): the layer that marks
// the device's position. It keeps the data it is given.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	private MapView mapView;
	private LocationData data;
	private boolean compassEnabled = false;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * The data is only kept and no marker is drawn, unlike Baidu's overlay.
	 */
	public void setData(LocationData data) {
		this.data = data;
	}

	public void enableCompass() {
		compassEnabled = true;
	}
}
