// Stand-in for the Baidu SDK class (location device): reports a fixed position, read from the
// system properties baidu.location.latitude / baidu.location.longitude (defaults 39.915 / 116.404),
// to the registered listener on the main thread, once after start() and then every scan span.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BDLocationListener listener;
	private LocationClientOption option;
	private boolean started = false;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			int span = option == null ? 0 : option.scanSpan;
			if (span >= 1000) {
				handler.postDelayed(this, span);
			}
			if (listener != null) {
				listener.onReceiveLocation(new BDLocation(
						readDegrees("baidu.location.latitude", 39.915),
						readDegrees("baidu.location.longitude", 116.404), 0f, 0f));
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private static double readDegrees(String key, double def) {
		try {
			return Double.parseDouble(System.getProperty(key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
