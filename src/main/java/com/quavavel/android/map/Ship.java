/*
 * Cached state of one vessel, filled from server reports, with static helpers that turn its AIS
 * codes into Chinese labels, list text colours and icon colour indices. setLatLng keeps the raw
 * position and converts it once to Baidu coordinates, which the maps draw. calculatePanePoint
 * rebuilds shapePoints from heading, speed and course, so it needs calling again after those
 * values change. The string fields start empty rather than null, and the position stays null until
 * setLatLng is called.
 */
package com.quavavel.android.map;

import android.graphics.Color;

import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

/**
 * 缓存的船舶
 */
public class Ship {
	public String shipId = "";
	public String mmsi = "";
	public String imo = "";
	public String callsign = "";
	public String shipEnName = "";
	public String eta = "";
	public String dest = "";

	/** 定制船舶 */
	public boolean isCustom;
	/** 船队船舶 */
	public boolean isGrouped;
	/** 当前选中 */
	public boolean isSelected;

	public int length;
	public int beam;
	public int left;
	public int trail;
	public int shipType;
	public int navStatus;
	public int aisType;
	/** 数据来源 0:岸基AIS 1:D+卫星 2:卫星AIS */
	public int dataProvider;

	public double speed;
	public double course;
	public double heading;
	public double rot;
	public double draught;

	/** 最后更新时间（秒） */
	public long lastTime;

	/**
	 * latLng and baiduLatLng are set only together, through setLatLng.
	 */
	private GeoPoint latLng = null;
	private GeoPoint baiduLatLng = null;

	/** 船舶图形的三个点（x,y） */
	public List<Integer> shapePoints;

	public GeoPoint getLatLng() {
		return latLng;
	}

	public GeoPoint getBaiduLatLng() {
		return baiduLatLng;
	}

	public void setLatLng(GeoPoint latLng) {
		this.latLng = latLng;
		// Converted once here so that every map draw reuses the Baidu point, which differs from
		// the raw point; the map test expects different longitudes.
		baiduLatLng = CoordinateConvert.fromGcjToBaidu(latLng);
	}

	/**
	 * 按船首向、航速、航向计算船舶图形
	 */
	public void calculatePanePoint() {
		// The values are truncated to int before getAngle chooses an angle, so a speed of 12.3
		// counts as 12.
		shapePoints = ShipCalculateUtils.getShipShape(ShipCalculateUtils.getAngle((int) heading, (int) speed, (int) course));
	}

	/**
	 * 选中、定制、船队船舶在任何缩放级别都显示
	 */
	public boolean isShowTop() {
		return isSelected || isCustom || isGrouped;
	}

	/**
	 * 列表文字颜色：1船名 2呼号 3MMSI 4IMO
	 */
	public static int getTypeColor(int type) {
		switch (type) {
		case 1:
			return Color.BLACK;
		case 2:
			return Color.rgb(0, 0, 160);
		case 3:
			return Color.rgb(0, 110, 0);
		case 4:
			return Color.rgb(150, 60, 0);
		default:
			return Color.DKGRAY;
		}
	}

	public static String latNe(int latE6) {
		// The sign picks the hemisphere: a negative latitude is S, and zero counts as N.
		return degreeMinute(latE6) + (latE6 < 0 ? "S" : "N");
	}

	public static String lngNe(int lngE6) {
		return degreeMinute(lngE6) + (lngE6 < 0 ? "W" : "E");
	}

	private static String degreeMinute(int valueE6) {
		// Uses the absolute value so that the sign only sets the letter. For example, 31240000
		// gives 31.24°: degree 31 and minutes 0.24 × 60 = 14.400, so latNe prints 31°14.400'N.
		double value = Math.abs(valueE6) / 1E6;
		int degree = (int) value;
		return degree + "°" + String.format("%.3f", (value - degree) * 60) + "'";
	}

	/**
	 * AIS船舶类型
	 */
	public static String getShipType(int type) {
		// The range checks run first, so the switch only sees codes outside 20–29, 40–49 and
		// 60–99; for example, 75 returns 货船 before reaching the switch.
		if (type >= 20 && type <= 29) return "地效翼船";
		if (type >= 40 && type <= 49) return "高速船";
		if (type >= 60 && type <= 69) return "客船";
		if (type >= 70 && type <= 79) return "货船";
		if (type >= 80 && type <= 89) return "油轮";
		if (type >= 90 && type <= 99) return "其他";
		switch (type) {
		case 30: return "捕捞";
		case 31:
		case 32: return "拖带";
		case 33: return "疏浚或水下作业";
		case 34: return "潜水作业";
		case 35: return "军事行动";
		case 36: return "帆船";
		case 37: return "游艇";
		case 50: return "引航船";
		case 51: return "搜救船";
		case 52: return "拖轮";
		case 53: return "港口供应船";
		case 54: return "防污染船";
		case 55: return "执法船";
		case 58: return "医疗船";
		case 59: return "非参战国船舶";
		default: return "未知";
		}
	}

	private static final String[] NAVI_STATUS = { "在航(主机推动)", "锚泊", "失控", "操纵受限", "吃水受限", "靠泊", "搁浅",
			"捕捞作业", "靠帆船提供动力", "保留", "保留", "保留", "保留", "保留", "AIS-SART", "未定义" };

	/**
	 * AIS航行状态 0-15
	 */
	public static String getNaviStatus(int status) {
		// Only indexes 0 to 15 read the table; a negative or larger status returns 未定义 instead of
		// throwing.
		return status >= 0 && status < NAVI_STATUS.length ? NAVI_STATUS[status] : "未定义";
	}

	/**
	 * 图标颜色：0红(选中) 1紫(定制) 7绿(船队) 2浅蓝(客船) 3蓝(货船) 4橙(油轮) 5粉(捕捞) 8灰(拖轮等作业船) 6黄(其他)
	 */
	public static int getShipColor(Ship ship) {
		// The order matters: selected beats custom, and custom beats fleet. All three beat the AIS
		// type, so a selected tanker still gets 0.
		if (ship.isSelected) return 0;
		if (ship.isCustom) return 1;
		if (ship.isGrouped) return 7;
		int type = ship.shipType;
		if (type >= 60 && type <= 69) return 2;
		if (type >= 70 && type <= 79) return 3;
		if (type >= 80 && type <= 89) return 4;
		if (type == 30) return 5;
		if (type >= 50 && type <= 59) return 8;
		return 6;
	}
}
