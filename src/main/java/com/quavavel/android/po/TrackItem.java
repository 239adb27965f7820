/*
 * One track point with time, speed, course and data type. Its position is kept both as given and
 * converted to Baidu coordinates.
 */
package com.quavavel.android.po;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class TrackItem {
	/**
	 * 时间
	 */
	public long dateTime;
	/**
	 * 位置
	 */
	private GeoPoint latLng = null;
	private GeoPoint baiduLatLng = null;
	/**
	 * 速度
	 */
	public double speed;
	
	/**
	 * 航向
	 */
	public double course;
	
	/**
	 * 数据类型
	 */
	public int dataType;
	/**
	 * 获取经纬度
	 * @return
	 */
	public GeoPoint getLatLng() {
		return latLng;
	}
	
	public GeoPoint getBaiduLatLng() {
		return baiduLatLng;
	}

	/**
	 * 
	 * 设置经纬度
	 * @param latLng
	 */
	public void setLatLng(GeoPoint latLng) {
		this.latLng = latLng;
		// Converting on every set keeps baiduLatLng matched to latLng. Both fields are private, so
		// this setter is the only way to change them.
		baiduLatLng = CoordinateConvert.fromGcjToBaidu(latLng);
	}

}
