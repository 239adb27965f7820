/*
 * Draws ship markers on the map and opens a popup for a tapped ship. The popup is filled with the
 * cached name, navigation status and last report time, and the ship's id is stored in
 * ShowShipMapActivity.selectShipId. Markers live in itemList, which the base overlay reads through
 * createItem and size, while ship data comes from shipList. An index tap uses the same index in
 * both lists, so the two must be kept in the same order.
 */
package com.quavavel.android.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;
import com.quavavel.android.phone.R;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

 /**
  * 船图标和手势监听
 *
 */
public class ShipOverlays extends ItemizedOverlay<OverlayItem>{
	 
    private View shipPopView;
    private MapView mapView;
    
	public List<OverlayItem> itemList = new ArrayList<OverlayItem>();	//覆盖物项列表	
	public List<Ship> shipList = new ArrayList<Ship>();
	
	public ShipOverlays(Drawable marker,MapView mapView,View shipPopView,List<Ship> shipList) {
		super(marker);
		this.shipPopView = shipPopView;
		this.mapView = mapView;
		this.shipList = shipList;
	
	}

	@Override
	protected boolean onTap(int index) {
		boolean isTap = false;
		//消息框设置可显示状态
		if(shipPopView!=null){
			shipPopView.setVisibility(View.VISIBLE);
			Ship ship = shipList.get(index);
			if(ship!=null){
				//消息框更新显示的标记点
				mapView.updateViewLayout(shipPopView,new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,ship.getBaiduLatLng(),  
	            MapView.LayoutParams.BOTTOM_CENTER));
				
				TextView shipNameTextView = (TextView)shipPopView.findViewById(R.id.shipNameTextView);
				TextView navStatusTextView = (TextView)shipPopView.findViewById(R.id.navStatusTextView);
				TextView lastTimeTextView = (TextView)shipPopView.findViewById(R.id.lastTimeTextView);
				shipNameTextView.setText(CacheManager.getShipName(ship.shipId));
				navStatusTextView.setText("航行状态："+ Ship.getNaviStatus(ship.navStatus));
				lastTimeTextView.setText(MyUtil.UTCTimeToString((int)ship.lastTime,"MM-dd HH:mm"));
				ShowShipMapActivity.selectShipId = ship.shipId;
				isTap = true;
			}
		}
		return isTap;
	}

	//处理当点击到overlay  （覆盖物所在位置会有popView显示，本例子就是图标和TextView）时调用方法
	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		
		// Only runs the hit test when ships exist; otherwise the base overlay handles the tap
		// alone.
		if(shipList!=null&&shipList.size()>=1)
		{
			Projection projection = mapView.getProjection();
			Point point = projection.toPixels(pt, null); // 返回当前地图的点转换为屏幕点像素坐标
			GeoPoint minGeoPoint = projection.fromPixels(point.x-ConstManage.CLICK_POINT_REGIN_PX, point.y+ConstManage.CLICK_POINT_REGIN_PX);// 从屏幕像素坐标转换为纬度坐标
			GeoPoint maxGeoPoint = projection.fromPixels(point.x+ConstManage.CLICK_POINT_REGIN_PX, point.y-ConstManage.CLICK_POINT_REGIN_PX);// 从屏幕像素坐标转换为纬度坐标
			
			// Box is CLICK_POINT_REGIN_PX pixels on each side in E6 units, latitude as x and
			// longitude as y. Rect.contains is half-open, so a ship exactly on the right or bottom
			// edge misses.
			Rect rect = new Rect(minGeoPoint.getLatitudeE6(), minGeoPoint.getLongitudeE6(), maxGeoPoint.getLatitudeE6(), maxGeoPoint.getLongitudeE6());

			// Scans from the end, so the last matching ship in the list wins; the first hit shows
			// the popup and ends the tap with true.
			for(int i=shipList.size()-1;i>=0;i--)
			{
				Ship ship = shipList.get(i);
				if (rect.contains(ship.getBaiduLatLng().getLatitudeE6(), ship.getBaiduLatLng()
						.getLongitudeE6())) {// 跟船点击时
				
					shipPopView.setVisibility(View.VISIBLE);
				
					//消息框更新显示的标记点					
					mapView.updateViewLayout(shipPopView,new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,ship.getBaiduLatLng(),  
		            MapView.LayoutParams.BOTTOM_CENTER));
										
					TextView shipNameTextView = (TextView)shipPopView.findViewById(R.id.shipNameTextView);
					TextView navStatusTextView = (TextView)shipPopView.findViewById(R.id.navStatusTextView);
					TextView lastTimeTextView = (TextView)shipPopView.findViewById(R.id.lastTimeTextView);
					shipNameTextView.setText(CacheManager.getShipName(ship.shipId));
					navStatusTextView.setText("航行状态："+ Ship.getNaviStatus(ship.navStatus));
					lastTimeTextView.setText(MyUtil.UTCTimeToString((int)ship.lastTime,"MM-dd HH:mm"));
					ShowShipMapActivity.selectShipId = ship.shipId;
					return true;
				
				}
			}
			// No ship hit: hide the popup and report the tap as unhandled, while still letting the
			// base overlay process it.
			if (shipPopView != null) {				
				shipPopView.setVisibility(View.GONE);
			}

			super.onTap(pt, mapView);
			return false;
			
		}
		else
		{
			return super.onTap(pt, mapView);
		}
	}

		
	@Override
	protected OverlayItem createItem(int i) {
		return itemList.get(i);
	}

	@Override
	public int size() {
		return itemList.size();
	}

	public void addItem(OverlayItem item)
	{
		// boundCenter centers the marker on its point, and populate makes the base overlay re-read
		// size and createItem after each change.
		boundCenter(item);	
		itemList.add(item);
		populate();     	//缺少这句话, 一个mark都不会显示出来
	}
	
	public void removeItem(int index)
	{
		// Removes only the marker, so callers must drop the matching shipList entry to keep
		// indices aligned.
		itemList.remove(index);		
		populate();
	}

   
}
