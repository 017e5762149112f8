/*
 * Lets the user view or pick a location on a map and hands it back to the calling activity. If the
 * starting intent carries latitude and longtitude extras, the map centres on that point; otherwise
 * a location client reports the device position and the map centres on the first fix. A long press
 * moves the single marker when moving is allowed. Each new point is reverse-geocoded, and the
 * search callback fills the province, city and address fields and the address text. The confirm
 * button returns those fields with the coordinates as RESULT_OK, and back returns RESULT_CANCELED.
 */
package com.Valnovio.pictureshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

public class SchoolLocationActivity extends Activity {
	LocationClient mLocClient;

	private MapView mMapView = null;
	private MyOverlay mOverlay = null;

	GestureDetector mGestureDetector = null;
	TextView addr = null;
	/**
	 * State read by the confirm button. The coordinates are in degrees and come from the intent,
	 * the first location fix or a long press. Province, city and address are filled only by the
	 * reverse-geocode callback, so they stay empty until it succeeds.
	 */
	double globleLongtitude = 0.0;
	double globleLatitude = 0.0;
	String globleProvince = "";
	String globleCity = "";
	String globleAddr = "";
	ImageButton backButton = null;
	Button sure_bt = null;
	LinearLayout bottom_lay = null;
	/**
	 * False when the caller passed move=false; then long presses are ignored and the confirm
	 * button and bottom bar are hidden.
	 */
	boolean canMove = true;

	/**
	 * Makes the location listener act on the first fix only; later fixes, arriving once per scan
	 * span, are ignored.
	 */
	boolean isFirstLoc = true;

	private MapController mMapController = null;
	MKSearch mSearch = null;

	/**
	 * Created only on the device-location path in onCreate, before the client starts, because the
	 * listener writes the fix into it.
	 */
	LocationData locData = null;
	public MyLocationListenner myListener = new MyLocationListenner();
 
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				Mylog.Log_v("...null");
				return;
			}
			if (isFirstLoc) {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();
				globleLongtitude = locData.longitude;
				globleLatitude = locData.latitude;

				// GeoPoint takes microdegrees, latitude first; for example 39.915 becomes
				// 39915000.
				int latitudeE6 = (int) (locData.latitude * 1000000);
				int longitudeE6 = (int) (locData.longitude * 1000000);
				Mylog.Log_v("location to my place");
				// Clears any earlier marker so the overlay holds a single point.
				mOverlay.removeAll();
				GeoPoint geoPoint = new GeoPoint(latitudeE6, longitudeE6);
				mMapController.animateTo(geoPoint);
				mOverlay.addItem(new OverlayItem(geoPoint, "Point1", "Point1"));
				mMapView.refresh();
				
				// The address arrives later in onGetAddrResult, which fills the province, city and
				// address fields.
				mSearch.reverseGeocode(geoPoint);
				isFirstLoc = false;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication app = (MyApplication) this.getApplication();
		// The map manager is kept on the application object and created only once; the search
		// below is initialised with it.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			Mylog.Log_v("mBMapManager == null");
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new MyApplication.MyGeneralListener());
		}

		setContentView(R.layout.activity_school_location);

		bottom_lay = (LinearLayout) findViewById(R.id.bottom_id);
		addr = (TextView) findViewById(R.id.addr);
		backButton = (ImageButton) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SchoolLocationActivity.this.setResult(Activity.RESULT_CANCELED);
				SchoolLocationActivity.this.finish();
			}
		});
		sure_bt = (Button) findViewById(R.id.sure);
		sure_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// The longitude key is spelled "longtitude" both here and for the incoming extra
				// read in onCreate, and callers use that same key.
				intent.putExtra("latitude", globleLatitude);
				intent.putExtra("longtitude", globleLongtitude);
				intent.putExtra("province", globleProvince);
				intent.putExtra("city", globleCity);
				intent.putExtra("addr", globleAddr);
				SchoolLocationActivity.this.setResult(Activity.RESULT_OK,
						intent);
				SchoolLocationActivity.this.finish();
			}
		});
		// Map touches are routed through this detector so that long presses reach
		// GISGestureListener.
		mGestureDetector = new GestureDetector(this, new GISGestureListener(
				this));
		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);
		View.OnTouchListener ontouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return mGestureDetector.onTouchEvent(arg1);
			}
		};
		mMapView.setOnTouchListener(ontouch);

		mSearch = new MKSearch();
		mSearch.init(app.mBMapManager, new MKSearchListener() {
			// 在此处理详情页结果
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			// 在此处理地址获取结果
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// A non-zero error shows its number in a toast and leaves the previous address
				// fields unchanged.
				if (error != 0) {
					String str = String.format("错误号：%d", error);
					Toast.makeText(SchoolLocationActivity.this, str,
							Toast.LENGTH_LONG).show();
					return;
				}

				if (res.type == MKAddrInfo.MK_GEOCODE) {
					// 地理编码：通过地址检索坐标点
					String strInfo = String.format("纬度：%f 经度：%f",
							res.geoPt.getLatitudeE6() / 1e6,
							res.geoPt.getLongitudeE6() / 1e6);
					Toast.makeText(SchoolLocationActivity.this, strInfo,
							Toast.LENGTH_LONG).show();
				}
				if (res.type == MKAddrInfo.MK_REVERSEGEOCODE) {
					// 反地理编码：通过坐标点检索详细地址及周边poi
					String strInfo = res.strAddr;
					MKGeocoderAddressComponent addressComponent = res.addressComponents;
					// These fields are what the confirm button sends back, along with the address
					// text shown on screen.
					globleCity = addressComponent.city;
					globleProvince = addressComponent.province;
					globleAddr = strInfo;
					addr.setText(globleProvince + "  " + globleCity + " "
							+ globleAddr);
				}
			}

			// 在此处理poi搜索结果
			public void onGetPoiResult(MKPoiResult res, int arg1, int iError) {
			}

			// 在此处理驾乘路线搜索结果
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			// 在此处理换乘路线搜索结果
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			// 在此处理步行路线搜索结果
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result,
					int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
			}
		});

		// 添加ItemizedOverlay图层
		mOverlay = new MyOverlay(getResources().getDrawable(
				R.drawable.icon_gcoding), mMapView);
		// The overlay is attached before any marker is placed on either path below.
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("longtitude")
				&& intent.hasExtra("latitude")) {
			Mylog.Log_v("ddddd");
			// Both extras were checked present above, so the 0.0 defaults are never used here.
			double longtitude = intent.getDoubleExtra("longtitude", 0.0f);
			double latitude = intent.getDoubleExtra("latitude", 0.0f);
			// move defaults to true when the extra is absent, which keeps long-press selection
			// enabled.
			if (intent.hasExtra("move")) {
				canMove = intent.getBooleanExtra("move", true);
			}
			if (!canMove) {
				sure_bt.setVisibility(View.GONE);
				bottom_lay.setVisibility(View.GONE);
			}
			globleLongtitude = longtitude;
			globleLatitude = latitude;

			mOverlay.removeAll();
			// Converts degrees to microdegrees, latitude first, truncating toward zero.
			GeoPoint p1 = new GeoPoint((int) (latitude * 1e6),
					(int) (longtitude * 1e6));

			mMapController.animateTo(p1);
			mOverlay.addItem(new OverlayItem(p1, "Point1", "Point1"));
			mMapView.refresh();

			// 发起反地理编码
			// 反地理编码：通过坐标点检索详细地址及周边poi
			mSearch.reverseGeocode(p1);

		} else {
			// With no starting point, asks for the device position: GPS on, bd09ll coordinates and
			// a fix every 20000 ms. Only the first fix is used because of isFirstLoc.
			mLocClient = new LocationClient(this);
			locData = new LocationData();
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			option.setScanSpan(20000);
			mLocClient.setLocOption(option);
			mLocClient.start();
		}

		Mylog.Log_v("school location");
	}

	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * The location client exists only on the device-location path, so it is checked for null
	 * before stopping.
	 */
	protected void onDestroy() {
		mMapView.destroy();
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
			mLocClient = null;
		}
		super.onDestroy();
	}

	private class GISGestureListener extends GestureDetector.SimpleOnGestureListener {
		private Context mContext;

		GISGestureListener(Context context) {
			mContext = context;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		/**
		 * Converts the press position to map coordinates and stores them in degrees (39915000
		 * microdegrees gives 39.915). It then moves the single marker there and starts a reverse
		 * geocode for the new point's address.
		 */
		public void onLongPress(MotionEvent e) {
			if (!canMove) {
				return;
			}
			int x = (int) e.getX();
			int y = (int) e.getY();

			Projection testProjection = mMapView.getProjection();
			GeoPoint p = testProjection.fromPixels(x, y);
			// GeoPoint gets latitude first.
			int longitudeE6 = p.getLongitudeE6();
			int latitudeE6 = p.getLatitudeE6();
			globleLongtitude = p.getLongitudeE6() / 1e6;
			globleLatitude = p.getLatitudeE6() / 1e6;
			Mylog.Log_v("jindu = " + longitudeE6 + "weidu=" + latitudeE6);
			mOverlay.removeAll();
			GeoPoint p1 = new GeoPoint(latitudeE6, longitudeE6);
			mOverlay.addItem(new OverlayItem(p1, "Point1", "Point1"));
			mMapView.refresh();

			// 发起反地理编码
			// 反地理编码：通过坐标点检索详细地址及周边poi
			mSearch.reverseGeocode(p1);
		}
	}

	/**
	 * Single-marker overlay: a tap on the marker is consumed with no action, while taps elsewhere
	 * on the map are left unhandled.
	 */
	public class MyOverlay extends ItemizedOverlay {

		public MyOverlay(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		public boolean onTap(int index) {
			OverlayItem item = getItem(index);
			return true;
		}

		public boolean onTap(GeoPoint pt, MapView mapView) {
			return false;
		}
	}

}
