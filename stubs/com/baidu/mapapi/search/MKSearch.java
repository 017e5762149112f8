// Stand-in for the Baidu SDK class (geocoding server): reverseGeocode answers later on the main
// thread with an address made from the point itself (no server is asked).
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint point) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				double lat = point.getLatitudeE6() / 1e6;
				double lon = point.getLongitudeE6() / 1e6;
				MKAddrInfo info = new MKAddrInfo();
				info.type = MKAddrInfo.MK_REVERSEGEOCODE;
				info.geoPt = point;
				info.strAddr = String.format("北纬%.4f 东经%.4f", lat, lon);
				info.addressComponents = new MKGeocoderAddressComponent();
				info.addressComponents.province = "省" + (int) Math.floor(lat);
				info.addressComponents.city = "市" + (int) Math.floor(lon);
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
