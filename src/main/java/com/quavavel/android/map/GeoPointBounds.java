/*
 * Holds a lower-left and an upper-right GeoPoint and derives their midpoint from the E6 integer
 * coordinates.
 */
package com.quavavel.android.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 经纬度范围：左下角和右上角
 */
public class GeoPointBounds {
	private GeoPoint leftBottom;
	private GeoPoint rightTop;

	public GeoPointBounds(GeoPoint leftBottom, GeoPoint rightTop) {
		this.leftBottom = leftBottom;
		this.rightTop = rightTop;
	}

	public GeoPoint getLeftBottom() {
		return leftBottom;
	}

	public GeoPoint getRightTop() {
		return rightTop;
	}

	/**
	 * 范围中心点
	 */
	public GeoPoint getCenter() {
		// Averages each pair of E6 values with integer division; for example, latitudes 30000000
		// and 32000000 give 31000000.
		return new GeoPoint((leftBottom.getLatitudeE6() + rightTop.getLatitudeE6()) / 2,
				(leftBottom.getLongitudeE6() + rightTop.getLongitudeE6()) / 2);
	}
}
