// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location). It passes on the
// fixes of the platform's LocationManager (GPS provider) as BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * start() asks the LocationManager for GPS fixes, at most one each scan span, on the main
 * looper; each fix goes to every registered listener as a BDLocation (latitude, longitude,
 * accuracy as radius, bearing as derect). stop() removes the request.
 */
public class LocationClient {

	private static final String TAG = "LocationClient";

	private LocationManager locationManager;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private LocationListener gpsListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(),
					location.getAccuracy(), location.getBearing());
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(bd);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		try {
			// The scan span goes in as minTime unchanged, so the default span of 0 asks for every
			// update. Baidu's client instead locates only once when the span is under 1000 ms.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					option.getScanSpan(), 0, gpsListener, Looper.getMainLooper());
			started = true;
		} catch (SecurityException e) {
			Log.e(TAG, "no location permission: " + e);
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		locationManager.removeUpdates(gpsListener);
		started = false;
	}
}
