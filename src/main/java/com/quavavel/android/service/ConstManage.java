/*
 * Holds global settings as mutable static fields: service addresses, numeric limits, the current
 * user id and a default colour. getIsLogin treats any non-empty userId as logged in.
 */
package com.quavavel.android.service;

import android.graphics.Color;

public class ConstManage
{
	public static final String PLATFORM = "quavavelWeixing";
	
	public static String shipServerIP = "http://m21.vessel-site.example:80/dll/dp.dll";
	public static String webServerIp = "http://www.vessel-site.example";
	public static String orbcomShipServiceIp = "http://m22.vessel-site.example/dll/dp.dll";
	public static String routeServerIp = "http://route.vessel-site.example/routesvr.dll?";
	public static String shipDateServerIp = "http://schedule.vessel-site.example";
	public static String componyLOGO_PATH = "http://schedule.vessel-site.example/images/CompanyLogo/";
	public static String HAITU_APK_URL = "http://www.vessel-site.example/download/app.apk";
	public static String DITU_APK_URL = "http://www.vessel-site.example/download/appm.apk";
	
	public static int cacheSelectPortNum = 8;
	public static int encoding = 0;
	/**
	 * The lowest zoom at which CacheManager.shipAddToMap shows every positioned ship rather than
	 * only ships flagged to show on top.
	 */
	public static int SHOW_SHIP_LEVEL = 12;

	public static String userId = "";
	public static String TelNumber = "010-55501234";
	public static String QuavaVelKey = "YOUR_API_KEY";
	public static int CLICK_POINT_REGIN_PX = 20;
	/**
	 * Returns true exactly when userId is not the empty string. userId starts empty, so this stays
	 * false until another class assigns it.
	 */
	public static boolean getIsLogin(){
		boolean isLogin = false;
		if (!"".equals(userId)) {
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * Colour that CacheManager.getCustomGroupColor returns for ships outside every group, with red
	 * 0x80, green 0 and blue 0xff.
	 */
	public static int Customer_Color = Color.rgb(0x80, 0, 0xff);
}
