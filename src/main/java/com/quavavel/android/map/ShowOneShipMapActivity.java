/*
 * Shows one ship, identified by the static shipId, on a map with a popup of its details. A
 * position request goes out from initMapView and the refresh button, with handler passed along;
 * handler merges the reply into CacheManager, and showShip redraws the single-ship overlay and
 * opens its popup. onStart draws straight from the cache, so a known ship appears before any
 * reply. isOn is set true at the end of onCreate and false in onDestroy, and handler ignores
 * replies outside that window.
 */
package com.quavavel.android.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quavavel.android.DemoApplication;
import com.quavavel.android.phone.LoginActivity;
import com.quavavel.android.phone.R;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.RequestData;
import com.quavavel.android.service.ShipService;
import com.quavavel.android.service.UserService;
import com.quavavel.android.ship.ShipInfoActivity;
import com.quavavel.android.util.MyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShowOneShipMapActivity extends Activity {
	
	/**
	 * Static references let other screens reach this activity and its map; they keep pointing at
	 * the last created instance.
	 */
	public static ShowOneShipMapActivity instence = null;//本界面的对象
	public static String shipId;	//当前显示的船ID
	public static MapView mapView = null;//地图组件
	
	private MapController mMapController = null;
	FrameLayout mapViewContainer = null;//地图容器
	MKMapViewListener mMapListener = null;
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
	public View shipPopView;//船舶信息气泡
	private View mapLinearLayout;//截图所需的容器
	private boolean isOn = false;
	
	protected Button leftTopButton;
	protected Button rightTopButton;	
	protected TextView headTextView;
	protected ProgressBar progressBar;
	
	public ShipService shipService;	
		
	/**
	 * Messages run on the main thread, which created this Handler. Code 0 is a reply merged with
	 * flag false, with a toast if the ship has no position; 1 is a failed request; 2 is a session
	 * timeout; 3 merges with flag true and stays silent when no position is found. The progress
	 * bar is hidden for every message, even when isOn is false.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			if(isOn == true){
			switch(msg.what){
				case 0:
					CacheManager.updataShipByShipInforArray((List)msg.obj,false);
					Ship s = CacheManager.getShipById(shipId);
					if(s==null||s.getBaiduLatLng()==null){
						MyUtil.show(ShowOneShipMapActivity.this, "获取船位数据失败");	
					}else{
						showShip(s);
					}
					break;
				case 1:		
					MyUtil.show(ShowOneShipMapActivity.this, "获取船位数据失败");											
					break;
				case 2:		
					
					showToLogin();//退出登入
					
					break;
				case 3:
					CacheManager.updataShipByShipInforArray((List)msg.obj, true);
					Ship s1 = CacheManager.getShipById(shipId);
					if(s1!=null&&s1.getBaiduLatLng()!=null){
						showShip(s1);
					}
					break;
			}
			super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		
		setContentView(R.layout.map);
		
		leftTopButton = (Button)findViewById(R.id.btn_leftTop);
		rightTopButton = (Button)findViewById(R.id.btn_rightTop);
		headTextView = (TextView)findViewById(R.id.tv_head);
		headTextView.setVisibility(View.VISIBLE);
		// progressBar has to be found before initMapView, which may show it when it sends the
		// first request.
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightTopButton.setVisibility(View.VISIBLE);
		rightTopButton.setText("刷新");
		rightTopButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Builds a one-element id list, since the request API takes a list of ship ids.
				List<String> list = new ArrayList<String>();
				list.add(shipId);
				RequestData.getInstence().requestShipByIdList(list, handler,UserService.getInstance().hasOBCPower());
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		
		instence = this;
		//百度地图
		DemoApplication app = (DemoApplication)getApplication();
		// Creates and initializes the shared map manager only when the application does not hold
		// one yet.
		if(app.mBMapManager == null){
			app.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new DemoApplication.MyGeneralListener());
		}
		
		mapView = (MapView)findViewById(R.id.mapView);//找到地图对象
	    mMapController = mapView.getController();//地图控制器
	    initMapView();//地图初始化
	    mMapListener = new MKMapViewListener(){
	    	@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {				
			}
			@Override
			public void onGetCurrentMap(Bitmap b) {			
				Log.d("test", "testonGetCurrentMap");
				// Writes the captured map image as a PNG to a fixed file on external storage; PNG
				// is lossless, so the quality of 70 does not change the output.
				File file = new File("/mnt/sdcard/test.png");
				try {
					FileOutputStream out = new FileOutputStream(file);
					// The stream is closed whether compress succeeds or not.
					if(b.compress(Bitmap.CompressFormat.PNG, 70, out)){
						out.flush();
					}
					out.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onMapAnimationFinish() {			
			}
			@Override
			public void onMapMoveFinish() {
			}
	    };
	    //地图监听
	    mapView.regMapViewListener(DemoApplication.getInstance().mBMapManager,mMapListener);
	    
		//卫星与通用地图切换按钮
		findViewById(R.id.chanageMapButton).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Toggles between satellite and standard map imagery.
				if(mapView.isSatellite()){
					mapView.setSatellite(false);				
				}else{
					mapView.setSatellite(true);				
				}			
			}			
		});
		
		// Starting center in E6 units and zoom 5, shown until showShip recenters on the ship.
		GeoPoint point = new GeoPoint(31355010,121508520);    
		mapView.getController().setCenter(point);//初始化地图中心点
		mapView.getController().setZoom(5);//初始化地图显示缩放级别
	    
		// The popup is inflated without a parent and placed at pixel (100,100) of the map. It
		// stays hidden until ShipOverlays.onTap relays it out at the ship's position and shows it.
		shipPopView = super.getLayoutInflater().inflate(R.layout.ship_pop_tip_view, null); 
		mapView.addView(shipPopView,new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT,100,100,MapView.LayoutParams.TOP_LEFT)); 
		
		shipPopView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the popup opens the detail screen for the current shipId.
				Intent intent = new Intent(ShowOneShipMapActivity.this,ShipInfoActivity.class);
				intent.putExtra("shipId", shipId);
				startActivity(intent);								
			}
		});
		//气泡显示透明度
		shipPopView.getBackground().setAlpha(200);	
		shipPopView.setVisibility(View.GONE);//气泡隐藏
		
		// Set last, so handler accepts replies only once the views and popup above exist; replies
		// cannot run earlier because onCreate holds the main thread.
		isOn = true;//可以使用
		
		mapLinearLayout = findViewById(R.id.mapLinearLayout);//截图所需的组件
	}
	
	/** 
	 * 地图初始化
	 */
	private void initMapView()
	{
		mapView.getMapCenter();
		mapView.getMaxZoomLevel();
		mapView.getZoomLevel();
		mapView.isTraffic();
		mapView.isSatellite();
		mapView.isDoubleClickZooming();
		mapView.setLongClickable(true);
		mMapController.enableClick(true);
		mapView.setDoubleClickZooming(true);
		mapView.setOnTouchListener(null);
		//设置启用内置的缩放控件
		mapView.setBuiltInZoomControls(true);
		
		// With no shipId, no request is sent and the map stays at its starting view.
		if(shipId!=null){
			List<String> list = new ArrayList<String>();
			list.add(shipId);
			RequestData.getInstence().requestShipByIdList(list, handler, UserService.getInstance().hasOBCPower());
			progressBar.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// onStart follows onCreate, so isOn is already true and showShip can draw a cached ship at
		// once.
		Ship s = CacheManager.getShipById(shipId);
		if(s!=null&&s.getBaiduLatLng()!=null){
			showShip(s);
		}
	}
	
	/**
	 * 显示单个船
	 * @param s
	 */
	private void showShip(Ship s){
		
		if(mapView!=null && mapView.getOverlays()!=null && isOn==true){
			// Clears every overlay, so only this ship's overlay is left on the map.
			mapView.getOverlays().clear();
			List<Ship> shipList = new ArrayList<Ship>();
			shipList.add(s);
			// The single ship goes in at index 0 of shipList, matching the single marker added
			// below, which is what onTap(0) relies on.
			ShipOverlays shipOverlays = new ShipOverlays(CacheManager.getShipDrawableByType(0,0),mapView,shipPopView,shipList);			
			
			if(s!=null){
				//动态
				OverlayItem item = new OverlayItem(s.getBaiduLatLng(), s.shipEnName, s.shipEnName);
				// The marker image is picked by the ship's color and the bearing from getAngle,
				// using heading, speed and course cast to int.
				item.setMarker(CacheManager.getShipDrawableByType(Ship.getShipColor(s), ShipCalculateUtils.getAngle((int)s.heading, (int)s.speed, (int)s.course)));
				shipOverlays.addItem(item);
			}
			
			mapView.getOverlays().add(shipOverlays);
			mapView.refresh();
			
			headTextView.setText(CacheManager.getShipName(shipId));
			mapView.getController().setCenter(s.getBaiduLatLng());
			// Opens the popup for the ship at index 0 and sets ShowShipMapActivity.selectShipId.
			shipOverlays.onTap(0);//气泡显示数据
		}
	}
	
	/**
	 * 根据地图当前屏幕区域，获取屏幕左下角和右上角的经纬度
	 * @return
	 */
	public static GeoPointBounds getMapViewBound(){
		
	  if( mapView==null )
		  return null;
	  else{		  
		  // Pixel (0, height) is the bottom-left corner of the view and (width, 0) the top-right
		  // corner. Returns null until a map view has been set.
		  GeoPoint lbGeoPoint = mapView.getProjection().fromPixels(0, mapView.getHeight());		  
		  GeoPoint rtGeoPoint = mapView.getProjection().fromPixels(mapView.getWidth(), 0);		  
		  GeoPointBounds boundsBound = new GeoPointBounds(lbGeoPoint, rtGeoPoint);		  
		  return boundsBound;
	  }			  	  
	}
	
	/**
	 * 设置地图中心位置
	 * @param point
	 * @param zoom
	 */
	public void setCenter(GeoPoint point,int zoom){
		mapView.getController().setCenter(point);
		mapView.getController().setZoom(zoom);
	}
	
	//会话超时时提示重新登录
	public void showToLogin() {
		// 界面已关闭时不再弹出对话框
		if (isFinishing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒");
		builder.setMessage("会话超时，请重新登录");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// On confirm, clears the login flag and the cached group and fleet lists, then
				// opens the login screen; this activity is not finished here.
				UserService.isLogin = false;
				CacheManager.groupList = new ArrayList<>();
				CacheManager.fleetList = new ArrayList<>();
				Intent intent = new Intent(ShowOneShipMapActivity.this,
						LoginActivity.class);//进入登入界面
				startActivity(intent);

			}
		});
		AlertDialog loginDialog = builder.create();
		loginDialog.show();
	}
	
	@Override
	protected void onPause() {		
		// Lifecycle calls are forwarded to the MapView so the map pauses, resumes and saves state
		// with the activity.
		mapView.onPause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mapView.onResume();		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mapView.destroy();
		// After this, handler drops late replies instead of drawing on the destroyed map.
		isOn = false;
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {			
		super.onSaveInstanceState(outState);					
        mapView.onSaveInstanceState(outState);	       		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){		
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 晒船位
	 */
	private void shareShip() {

		try {
			// Turns on the drawing cache so the container's current image can be read as a bitmap.
			mapLinearLayout.setDrawingCacheEnabled(true);
			Bitmap bitmap = mapLinearLayout.getDrawingCache();
			// mkdir creates only the last folder of the path; the earlier shared image is deleted
			// and recreated each time.
			File path = new File(Environment.getExternalStorageDirectory()
					+ "/quavavel/");
			if (!path.exists()) {
				path.mkdir();
			}
			File f = new File(Environment.getExternalStorageDirectory()
					+ "/quavavel/shareShip.png");
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			// 打开分享对话框
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("image/png");
			Uri u = Uri.fromFile(f);
			intent.putExtra(Intent.EXTRA_STREAM, u);
			intent.putExtra(Intent.EXTRA_SUBJECT, "晒船位");
			startActivity(Intent.createChooser(intent, "晒船位"));
			
			mapLinearLayout.setDrawingCacheEnabled(false);
		} catch (Exception ex) {
			Toast.makeText(this, "晒船位失败,请稍后再试", Toast.LENGTH_LONG).show();
		}
	}
	
}
