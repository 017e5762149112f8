// Stand-in for the Baidu SDK class (map renderer): a blank View that holds the controller and
// the overlays; its projection maps pixels linearly around the controller's centre
// (1 pixel = 10 microdegrees, north up).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public GeoPoint fromPixels(int x, int y) {
				GeoPoint c = controller.center;
				int lat = c.getLatitudeE6() - (y - getHeight() / 2) * 10;
				int lon = c.getLongitudeE6() + (x - getWidth() / 2) * 10;
				return new GeoPoint(lat, lon);
			}
		};
	}
}
