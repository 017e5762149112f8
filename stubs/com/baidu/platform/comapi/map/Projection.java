// Stand-in for the Baidu SDK class (map renderer): turns a view pixel into a map point;
// MapView.getProjection supplies the implementation.
package com.baidu.platform.comapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	GeoPoint fromPixels(int x, int y);
}
