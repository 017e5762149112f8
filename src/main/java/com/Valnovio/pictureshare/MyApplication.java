package com.Valnovio.pictureshare;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 应用对象, holds the Baidu map manager; SchoolLocationActivity creates it on first use.
 */
public class MyApplication extends Application {
	public BMapManager mBMapManager = null;

	/**
	 * 地图引擎的事件监听: network and key errors are only logged (there is no context for a toast).
	 */
	public static class MyGeneralListener implements MKGeneralListener {

		public MyGeneralListener() {
		}

		@Override
		public void onGetNetworkState(int iError) {
			Log.w("MyApplication", "baidu map network error " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			Log.w("MyApplication", "baidu map key error " + iError);
		}
	}
}
