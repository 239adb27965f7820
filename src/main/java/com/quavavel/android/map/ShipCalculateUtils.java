/*
 * Works out how a ship marker is drawn. getAngle picks the bearing to show from heading, speed and
 * course, and getShipShape turns a bearing into a rotated triangle of pixel offsets. The two rect
 * methods give a fixed pixel box, and a latitude/longitude box 15 pixels around a map point.
 */
package com.quavavel.android.map;

import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * 船舶数据计算工具
 *
 */
public class ShipCalculateUtils {
	
	public static final double pare =2; 
	
	/** 
	 * 获取船舶方向角度值
	 * @param heading TH方向值
	 * @param sog 航速
	 * @param cog 航向
	 */
	public static int getAngle(int heading,int sog, int cog)
	{
		// Heading counts only in 1..359, so 0 falls through to course. Example: heading 90, sog 5,
		// cog 120 differ by 30, so 120 is used; with sog 2 it stays 90. With both values out of
		// range the result is 0.
		int nAngle = 0;

		if (heading > 0 && heading < 360)
		{
			if (sog >= 3 && degreeAbs(heading - cog) >= 15)
			{
				if (cog >= 0 && cog < 360)
				{
					nAngle = Math.round(cog);
				}
				else
				{
					nAngle = Math.round(heading);
				}
			}
			else
			{
				nAngle = Math.round(heading);
			}
		}
		else
		{
			if (cog >= 0 && cog < 360)
			{
				nAngle = Math.round(cog);
			}
		}
		return nAngle;
	}
	
	/**
	 * Gives the smaller angle between two bearings, so a difference of 340 or -340 becomes 20.
	 */
	private static int degreeAbs(int para)
	{
		int paraAbs = Math.abs(para);
		if (paraAbs > 180)
		{
			paraAbs = 360 - paraAbs;
		}
		return paraAbs;
	}
	
	/** 
	 * 获取船舶图形
	 * @param nAngle 角度值
	 */
	public static List<Integer> getShipShape(int nAngle)
	{
		// Returns points A, C, D as x,y pairs around the origin, with y growing downward. At angle
		// 0 they are A(0,-20), C(12,20), D(-12,20), so the tip points up.
		List<Integer> pchShape = new ArrayList<Integer>();
		double DTOR= 0.017453292519943295;
		
		int xB = 20;	//矩形参数
		int yB = 20;	//矩形参数
		int xA = 12;	//三角参数
		int yA = 12;	//三角参数
		
		double dSinVal = Math.sin(nAngle * DTOR);
		double dCosVal = Math.cos(nAngle * DTOR);

		pchShape.add((int)Math.round(dSinVal * xB));		pchShape.add((int)Math.round(-1 * dCosVal * yB));	//A
		pchShape.add((int)Math.round((-1 * dSinVal * xB) + dCosVal * xA));	pchShape.add(((int)Math.round((dCosVal * yB) + dSinVal * xA)));		//C
		pchShape.add((int)Math.round((-1 * dSinVal * xB) - dCosVal * xA));	pchShape.add(((int)Math.round((dCosVal * yB) - dSinVal * xA)));		//D
		
		return pchShape;
	}
	
	/** 
	 * 获取范围
	 */
	public static Rect getShipRect()
	{
		int xB = 15;	//矩形参数
		int yB = 15;	//矩形参数
		// With pare 2 and 15, the box spans -30 to 30 on both axes.
		return new Rect((int)Math.round(-1*yB*pare),(int)Math.round(-1*yB*pare),(int)Math.round(xB*pare),(int)Math.round(xB*pare));
	}
	
	/** 
	 * 获取点周围的经纬度范围
	 */
	public static Rect getShipGeoPointRect(GeoPoint geoPoint,Projection projection)
	{
		Point point =new Point();
		projection.toPixels(geoPoint, point);
		
		GeoPoint minGeoPoint = projection.fromPixels(point.x-15, point.y+15);
		GeoPoint maxGeoPoint = projection.fromPixels(point.x+15, point.y-15);
		
		// Rect holds E6 latitude on the x axis and longitude on the y axis; the y+15 corner is the
		// lower latitude.
		Rect rect = new Rect(minGeoPoint.getLatitudeE6(),minGeoPoint.getLongitudeE6(),maxGeoPoint.getLatitudeE6(),maxGeoPoint.getLongitudeE6());
		return rect;
	}
}
