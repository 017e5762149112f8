// Stand-in for the Baidu SDK class (map renderer): remembers the map centre set by animateTo;
// click and zoom settings are accepted and ignored.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	/** Centre of the map, read by MapView's projection; starts at 39.915 / 116.404. */
	GeoPoint center = new GeoPoint(39915000, 116404000);

	MapController() {
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void enableClick(boolean enable) {
	}

	public void setZoom(float zoom) {
	}
}
