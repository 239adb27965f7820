/*
 * Draws a ship's past track positions as markers on a Baidu map, and shows a shared pop-up with
 * ship and point details when a marker is tapped. Markers live in itemList, which the base overlay
 * reads through addItem, createItem and size. trackList holds the TrackItem data that taps read,
 * so an index into one list must match the same position in the other. Both tap handlers move
 * popView onto the chosen point's coordinates and fill its text views from the Ship fields and the
 * TrackItem speed, course and time. They hide the pop-up when nothing is hit.
 */
package com.quavavel.android.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.quavavel.android.phone.R;
import com.quavavel.android.po.TrackItem;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class TrackOverlay extends ItemizedOverlay<OverlayItem>
{
	/**
	 * Pop-up view that each tap moves or hides; updateViewLayout only works if it is already a
	 * child of mapView, and nothing here adds it.
	 */
	private View popView;
	/**
	 * Ship whose identity fields fill the pop-up; when it is null or has no Baidu position, a tap
	 * shows no details.
	 */
	private Ship ship;
	private MapView mapView;
	/**
	 * Markers the base overlay draws; this class changes the list only through addItem and
	 * removeItem, so populate() runs after each change.
	 */
	public List<OverlayItem> itemList = new ArrayList<OverlayItem>();
	
	/**
	 * Track data in the same order as itemList; the constructor replaces this empty list with the
	 * caller's list, which may be null.
	 */
	public List<TrackItem> trackList = new ArrayList<TrackItem>();
	
	public TrackOverlay(Drawable marker, MapView mapView, View popView, List<TrackItem> trackList, Ship ship)
	{
		super(marker);
		
		this.popView = popView;
		this.mapView = mapView;
		this.trackList = trackList;
		this.ship = ship;
	}
	
	/**
	 * Called with the index of the tapped marker, which is used directly as a trackList position;
	 * returns false when there is no pop-up or no ship.
	 */
	protected boolean onTap(int index)
	{
		if (popView == null) 
		{
			return false;
		}
		
		popView.setVisibility(View.VISIBLE);
		
		if (ship == null)
			return false;
		
		TrackItem trackItem = trackList.get(index);
		//百度
		mapView.updateViewLayout(popView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, trackItem.getBaiduLatLng(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

		// ship is known to be non-null here, so only a missing Baidu position leads to the hidden
		// branch.
		if (ship != null && ship.getBaiduLatLng() != null) {

			TextView shipNameTextView = (TextView) popView.findViewById(R.id.shipNameTextView);
			shipNameTextView.setText(CacheManager.getShipName(ship.shipId));
			
			TextView callsignTextView = (TextView) popView.findViewById(R.id.callsignTextView);
			TextView mmsiTextView = (TextView) popView.findViewById(R.id.mmsiTextView);
			TextView imoTextView = (TextView) popView.findViewById(R.id.imoTextView);
			// Each identifier row is hidden when its field is an empty string and shown with that
			// text otherwise.
			if("".equals(ship.callsign))
			{
				callsignTextView.setVisibility(View.GONE);
			}
			else
			{
				callsignTextView.setVisibility(View.VISIBLE);
				callsignTextView.setText(ship.callsign);
			}
			if("".equals(ship.mmsi))
			{
				mmsiTextView.setVisibility(View.GONE);
			}
			else
			{
				mmsiTextView.setVisibility(View.VISIBLE);
				mmsiTextView.setText(ship.mmsi);
			}
			if("".equals(ship.imo))
			{
				imoTextView.setVisibility(View.GONE);
			}
			else
			{
				imoTextView.setVisibility(View.VISIBLE);
				imoTextView.setText(ship.imo);
			}
		
			TextView speedTextView = (TextView) popView.findViewById(R.id.speedTextView);
			TextView courseTextView = (TextView) popView.findViewById(R.id.courseTextView);
			TextView lastTimeTextView = (TextView) popView.findViewById(R.id.lastTimeTextView);
			
			// Speed is rounded to one decimal: 12.345 becomes round(123.45)=123, then 12.3,
			// followed by the knot unit; exactly zero is shown as fixed text.
			speedTextView.setText(trackItem.speed == 0.0 ? "0.0节" : (Math.round((trackItem.speed * 10.0))/10.0) + "节" );
			// Courses below 0, above 360 or exactly 0 are shown as unknown; 90.5 prints as 90.5
			// with the degree suffix.
			courseTextView.setText( (trackItem.course < 0 || trackItem.course > 360 || trackItem.course == 0.0) ? "未知" : trackItem.course + "度");
			// dateTime is treated as seconds and multiplied into milliseconds; the 1000L literal
			// makes the multiplication use long arithmetic.
			lastTimeTextView.setText(MyUtil.UTCTimeToString(trackItem.dateTime*1000L));

		} else {
			popView.setVisibility(View.GONE);
		}
		
		return true;
	}

	/**
	 * Hit-tests the tap against trackList rather than relying on the marker index. A null or empty
	 * list defers to the base class. Otherwise, the first point found scanning from the end that
	 * lies inside a square around the tap fills the pop-up and returns true, provided the ship has
	 * a position.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView)
	{
		if(trackList!=null)
		{
			if(trackList.size() < 1)
			{
				return super.onTap(p, mapView);
			}
		}
		else
		{
			return super.onTap(p, mapView);
		}
		
		//百度
		Projection proj = mapView.getProjection();//获取投影对象用于经纬度和像素点之间的转换
		// Converts the tap to pixels, then converts back to two corners CLICK_POINT_REGIN_PX
		// pixels away on each axis; screen y grows downward, so y plus the margin gives the
		// lower-latitude corner.
		Point clickedPoint = proj.toPixels(p, null);
		GeoPoint bottomLeft = proj.fromPixels(clickedPoint.x - ConstManage.CLICK_POINT_REGIN_PX, clickedPoint.y + ConstManage.CLICK_POINT_REGIN_PX);
		GeoPoint upRight = proj.fromPixels(clickedPoint.x + ConstManage.CLICK_POINT_REGIN_PX, clickedPoint.y - ConstManage.CLICK_POINT_REGIN_PX);

		// The Rect holds latitude on its x axis and longitude on its y axis, so left/top are the
		// smaller latitude/longitude and contains(lat, lon) tests the tap square.
		Rect rect = new Rect(bottomLeft.getLatitudeE6(), bottomLeft.getLongitudeE6(), upRight.getLatitudeE6(), upRight.getLongitudeE6());
		// Scanning from the end means that when several points fall inside the square, the one
		// latest in trackList wins.
		for (int i=trackList.size()-1;i>=0;i--) {
			TrackItem trackItem = trackList.get(i);
			if(rect.contains(trackItem.getBaiduLatLng().getLatitudeE6(), trackItem.getBaiduLatLng().getLongitudeE6()))
			{
				popView.setVisibility(View.VISIBLE);
				
				//百度
				mapView.updateViewLayout(popView,
						new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT, trackItem.getBaiduLatLng(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			
				if (ship != null && ship.getBaiduLatLng() != null) {

					TextView shipNameTextView = (TextView) popView.findViewById(R.id.shipNameTextView);
					shipNameTextView.setText(CacheManager.getShipName(ship.shipId));
					
					TextView callsignTextView = (TextView) popView.findViewById(R.id.callsignTextView);
					TextView mmsiTextView = (TextView) popView.findViewById(R.id.mmsiTextView);
					TextView imoTextView = (TextView) popView.findViewById(R.id.imoTextView);
					if("".equals(ship.callsign))
					{
						callsignTextView.setVisibility(View.GONE);
					}
					else
					{
						callsignTextView.setVisibility(View.VISIBLE);
						callsignTextView.setText(ship.callsign);
					}
					if("".equals(ship.mmsi))
					{
						mmsiTextView.setVisibility(View.GONE);
					}
					else
					{
						mmsiTextView.setVisibility(View.VISIBLE);
						mmsiTextView.setText(ship.mmsi);
					}
					if("".equals(ship.imo))
					{
						imoTextView.setVisibility(View.GONE);
					}
					else
					{
						imoTextView.setVisibility(View.VISIBLE);
						imoTextView.setText(ship.imo);
					}
				
					TextView speedTextView = (TextView) popView.findViewById(R.id.speedTextView);
					TextView courseTextView = (TextView) popView.findViewById(R.id.courseTextView);
					TextView lastTimeTextView = (TextView) popView.findViewById(R.id.lastTimeTextView);
					
					speedTextView.setText(trackItem.speed == 0.0 ? "0.0节" : (Math.round((trackItem.speed * 10.0))/10.0) + "节" );
					courseTextView.setText( (trackItem.course < 0 || trackItem.course > 360 || trackItem.course == 0.0) ? "未知" : trackItem.course + "度");
					lastTimeTextView.setText(MyUtil.UTCTimeToString(trackItem.dateTime*1000L));

					// The base handler still runs, but its result is ignored.
					super.onTap(p, mapView);
					return true;
				}
			}
		}

		//百度
		if (popView != null) {
			popView.setVisibility(View.GONE);
		}
		
		super.onTap(p, mapView);
		return false;
	}
	
	/**
	 * Supplies items to the base overlay by index when populate() runs.
	 */
	@Override
	protected OverlayItem createItem(int i) {
		return itemList.get(i);
	}

	@Override
	public int size() {
		return itemList.size();
	}

	/**
	 * boundCenter centers the marker drawable on its point; populate() must follow any list change
	 * so the base overlay rereads size() and createItem().
	 */
	public void addItem(OverlayItem item) {
		boundCenter(item);
		itemList.add(item);
		populate();
	}

	/**
	 * Removes by position, which shifts later indices; trackList must be kept in step so that
	 * onTap(int) reads the right data.
	 */
	public void removeItem(int item) {
		itemList.remove(item);
		populate();
	}
}
