/* Stand-in for the Baidu map SDK's Projection: converts between positions and the map view's pixels. */
package com.baidu.platform.comapi.map;

import android.graphics.Point;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public interface Projection {
	/** Fills out (a new Point when null) with the pixel of the position and returns it. */
	Point toPixels(GeoPoint point, Point out);

	GeoPoint fromPixels(int x, int y);
}
