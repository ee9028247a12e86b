// Stand-in for the Baidu map SDK's MapController (com.baidu.mapapi.map): zoom and centre of a
// MapView. It keeps them so they can be read back.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private MapView mapView;
	private int zoom = 12;
	private boolean clickEnabled = false;
	private GeoPoint center;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	public void enableClick(boolean enabled) {
		clickEnabled = enabled;
	}

	/**
	 * Only stores the point and redraws this blank view, while Baidu's controller pans the map
	 * there.
	 */
	public void setCenter(GeoPoint point) {
		center = point;
		mapView.invalidate();
	}

	public GeoPoint getCenter() {
		return center;
	}
}
