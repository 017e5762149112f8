// Stand-in for the Baidu SDK class (map renderer): told about network and key problems; the
// stand-in BMapManager never calls it.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
