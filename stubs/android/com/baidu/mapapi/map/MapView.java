// Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map): the map control. A plain
// view that keeps what it is given; it draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.BMapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds its controller (zoom, centre), its overlays and its listener.
 */
public class MapView extends FrameLayout {

	private MapController controller = new MapController(this);
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapViewListener mapViewListener;
	private boolean builtInZoomControls = false;
	private boolean paused = false;
	private boolean destroyed = false;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/**
	 * The listener is kept but never called, and overlays are never drawn. Baidu's MapView reports
	 * map events to it and draws its overlays.
	 */
	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		mapViewListener = listener;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
	}

	public void destroy() {
		destroyed = true;
		overlays.clear();
	}
}
