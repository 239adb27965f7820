/* Stand-in for the Baidu map SDK's map controller: moves and zooms the stand-in map view. */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint center) {
		mapView.moveTo(center, mapView.getZoomLevel());
	}

	public float setZoom(float zoom) {
		mapView.moveTo(mapView.getMapCenter(), zoom);
		return mapView.getZoomLevel();
	}

	/** The stand-in map has no base-map points to click. */
	public void enableClick(boolean enable) {
	}
}
