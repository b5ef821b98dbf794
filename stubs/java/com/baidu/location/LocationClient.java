/*
 * Plain stand-in for Baidu's location service (com.baidu.location), not Baidu's SDK: it reports
 * the last location that Android's LocationManager holds. Only the members the app calls.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gives its listeners, on the main thread, the last known GPS (else network) location of the
 * device: once on each start, then every scan span while started. With no known location the
 * result has type TypeCriteriaException.
 */
public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable locate = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation result = readLocation();
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(result);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/**
	 * Starts, or asks a started client for a new result now.
	 */
	public void start() {
		started = true;
		handler.removeCallbacks(locate);
		handler.post(locate);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(locate);
	}

	private BDLocation readLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		int[] types = { BDLocation.TypeGpsLocation, BDLocation.TypeNetWorkLocation };
		for (int i = 0; manager != null && i < providers.length; i++) {
			Location location;
			try {
				location = manager.getLastKnownLocation(providers[i]);
			} catch (SecurityException e) {
				location = null;
			}
			if (location != null) {
				return new BDLocation(types[i], location.getLatitude(), location.getLongitude());
			}
		}
		return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE);
	}
}
