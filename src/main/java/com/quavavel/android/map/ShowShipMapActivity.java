/*
 * Shows a chosen set of ships as markers on a Baidu map, with a back button, a refresh button, a
 * map-type toggle and a popup view. The caller sets the static title and idList before starting
 * the activity. When both are set, onCreate asks RequestData for those ships, and the results come
 * back through handler. The handler updates CacheManager, and showShip then rebuilds one
 * ShipOverlays overlay from the cached ships. The flag isOn lets showShip run only between the end
 * of onCreate and onDestroy, because the overlay needs shipPopView.
 */
package com.quavavel.android.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ShowShipMapActivity extends Activity {

	/**
	 * Static, so the static getMapViewBound can read it without an instance; it stays null until
	 * the first onCreate has run.
	 */
	public static MapView mapView = null;
	private MapController mMapController = null;

	FrameLayout mapViewContainer = null;

	MKMapViewListener mMapListener = null;

	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static ShowShipMapActivity instence;

	protected Button leftTopButton;
	protected Button rightTopButton;
	protected TextView headTextView;

	public View shipPopView;
	protected ProgressBar progressBar;
	
	public ShipService shipService;
	
	public static String title; 
	
	/**
	 * The ship ids that are requested on create and on refresh, and that showShip reads back from
	 * the cache; set by the caller before launch.
	 */
	public static List<String> idList;
	
	/**
	 * Tapping the popup opens ShipInfoActivity only while this is non-null; nothing shown here
	 * assigns it.
	 */
	public static String selectShipId;
	
	/**
	 * Becomes true only after shipPopView exists and false again in onDestroy, so showShip never
	 * builds an overlay without the popup view or after the map is destroyed.
	 */
	private boolean isOn =false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map);

		leftTopButton = (Button) findViewById(R.id.btn_leftTop);
		rightTopButton = (Button) findViewById(R.id.btn_rightTop);
		headTextView = (TextView) findViewById(R.id.tv_head);
		headTextView.setVisibility(View.VISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		leftTopButton.setVisibility(View.VISIBLE);
		leftTopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowShipMapActivity.this.finish();
			}
		});

		rightTopButton.setVisibility(View.VISIBLE);
		rightTopButton.setText("刷新");
		rightTopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests every id in idList again; the progress bar shown next is hidden by
				// handler when any result message arrives.
				RequestData.getInstence().requestShipByIdList(idList,
						handler, UserService.getInstance().hasOBCPower());
				progressBar.setVisibility(View.VISIBLE);

			}
		});
		
		instence = this;

		// 初始化地图
		DemoApplication app = (DemoApplication) this.getApplication();
		// The BMapManager lives on the application object, so it is created and initialised only
		// by the first activity that finds it null.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(this);
			/**
			 * 如果BMapManager没有初始化则初始化BMapManager
			 */
			app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new DemoApplication.MyGeneralListener());
		}

		mapView = (MapView) findViewById(R.id.mapView);
		mMapController = mapView.getController();
		// Must come after mMapController and the header and progress views are assigned, since
		// initMapView uses them to start the first request.
		initMapView();

		mMapListener = new MKMapViewListener() {

			@Override
			public void onMapMoveFinish() {
				/**
				 * 在此处理地图移动完成回调 缩放，平移等操作完成后，此回调被触发
				 */
			}

			@Override
			public void onClickMapPoi(MapPoi mapPoiInfo) {
				/**
				 * 底图poi点击事件回调，设置过： mMapController.enableClick(true);
				 * 时，此回调才能被触发
				 */
			}

			@Override
			public void onGetCurrentMap(Bitmap b) {
				/**
				 * 当调用过 mMapView.getCurrentMap()后，此回调会被触发 可在此保存截图至存储设备
				 */

				Log.d("test", "testonGetCurrentMap");
				// Runs only after the map's current-map capture has been requested, and writes the
				// bitmap as a PNG to this fixed path.
				File file = new File("/mnt/sdcard/test.png");
				FileOutputStream out;
				try {
					out = new FileOutputStream(file);
					if (b.compress(Bitmap.CompressFormat.PNG, 70, out)) {
						out.flush();
						out.close();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onMapAnimationFinish() {
				/**
				 * 地图完成带动画的操作（如: animationTo()）后，此回调被触发
				 */
			}
		};
		mapView.regMapViewListener(DemoApplication.getInstance().mBMapManager,
				mMapListener);

		findViewById(R.id.chanageMapButton).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Each tap flips between satellite and standard imagery.
						if (mapView.isSatellite()) {
							mapView.setSatellite(false);
						} else {
							mapView.setSatellite(true);
						}

					}
				});

		// Baidu GeoPoint takes latitude and longitude in microdegrees, so this centres the map on
		// 31.355010, 121.508520, and zoom 4 gives a wide regional view.
		GeoPoint point = new GeoPoint(31355010,121508520);
		mapView.getController().setCenter(point);
		mapView.getController().setZoom(4);
		
		shipPopView = super.getLayoutInflater().inflate(R.layout.ship_pop_tip_view, null);
		
		// The popup is a child of the map placed at pixel offset (100, 100) from the top-left
		// corner; it stays hidden until made visible elsewhere.
		mapView.addView(shipPopView , new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 100, 100, MapView.LayoutParams.LEFT | MapView.LayoutParams.TOP));
		shipPopView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ShowShipMapActivity.selectShipId != null){
					Intent intent = new Intent(ShowShipMapActivity.this,ShipInfoActivity.class);
					intent.putExtra("shipId",ShowShipMapActivity.selectShipId);
					ShowShipMapActivity.this.startActivity(intent);
				}
			}
		});
		
		shipPopView.setVisibility(View.GONE);
		// Alpha 200 of 255 makes the popup background slightly see-through over the map.
		shipPopView.getBackground().setAlpha(200);
		isOn = true;

	}

	private void initMapView() {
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
		mapView.setBuiltInZoomControls(true);

		// Without both a title and an id list there is nothing to request, and the map just shows
		// the default centre.
		if (ShowShipMapActivity.title != null && ShowShipMapActivity.idList != null)// 地图添加船舶
		{
			headTextView.setText(ShowShipMapActivity.title);
			RequestData.getInstence().requestShipByIdList(
					ShowShipMapActivity.idList, handler,
					UserService.getInstance().hasOBCPower());
			progressBar.setVisibility(View.VISIBLE);
		}

	}
	@Override
	protected void onStart() {
		super.onStart();
	 	// Redraws from the cache on every start, so returning to this screen shows the ships again
	 	// without a new network request.
	 	showShip();
		
	}
	private void showShip(){
		if(mapView == null || mapView.getOverlays() == null || isOn ==false)
			return ;
		// Clearing every overlay means each call replaces the previous ship overlay instead of
		// stacking another on top.
		mapView.getOverlays().clear();
		
		List<Ship> list  = CacheManager.getShipList(ShowShipMapActivity.idList);
		// Ships without a cached position are left out, so that the overlay's ships stay in step with
		// its items.
		list.removeAll(Collections.singleton(null));
		
		ShipOverlays shipOverlays = new ShipOverlays(
				CacheManager.ship_yellow, ShowShipMapActivity.mapView,shipPopView,list);
		
		for (int j = 0; j < list.size(); j++) {
			Ship ship = list.get(j);
			if (ship != null) {
				OverlayItem item = new OverlayItem(
						ship.getBaiduLatLng(), ship.shipEnName, ship.shipEnName);
				// The marker comes from the ship's colour and an angle derived from heading, speed
				// and course, each cast to int, so 87.9 degrees becomes 87.
				item.setMarker(CacheManager.getShipDrawableByType(
						Ship.getShipColor(ship),
						ShipCalculateUtils.getAngle(
								(int) ship.heading,
								(int) ship.speed,
								(int) ship.course)));
				shipOverlays.addItem(item);
			}
		}
		mapView.getOverlays().add(shipOverlays);
		// Without refresh the overlay change would not be drawn until the map next redraws on its
		// own.
		mapView.refresh();
	}

	// 获取地图可视范围
	public static GeoPointBounds getMapViewBound() {
		// Returns null until the first onCreate has set mapView.
		if (ShowShipMapActivity.mapView == null)
			return null;
		// Pixel (0, height) is the bottom-left corner and (width, 0) the top-right, so for a 480
		// by 800 view the bounds run from the point at (0, 800) to the point at (480, 0).
		GeoPoint geoPoint1 = mapView.getProjection().fromPixels(0,
				mapView.getHeight());
		GeoPoint geoPoint2 = mapView.getProjection().fromPixels(
				mapView.getWidth(), 0);
		return new GeoPointBounds(geoPoint1, geoPoint2);
	}

	// 设置地图中心点和缩放级别
	public void setCenter(GeoPoint geo, int zoom) {
		mapView.getController().setCenter(geo);
		mapView.getController().setZoom(zoom);
	}

	/**
	 * Results of requestShipByIdList arrive here. what 0 and 3 carry the parsed ship records in obj and
	 * differ only in the flag passed to the cache update. 1 reports a failure, 2 means the session
	 * has expired, and any other value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress bar is hidden for every message, including values the switch ignores.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				// After the cache has been updated, showShip rebuilds the markers from it; if the
				// activity is already destroyed, isOn is false and nothing is drawn.
				CacheManager.updataShipByShipInforArray((List<HashMap<String, Object>>) msg.obj, false);
				
				showShip();
				break;
			case 1:
				MyUtil.show(ShowShipMapActivity.this, "获取船位数据失败");
				break;
			case 2:
				showToLogin();
				break;
			case 3:
				CacheManager.updataShipByShipInforArray((List<HashMap<String, Object>>) msg.obj, true);
				
				showShip();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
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
				// Confirming clears the login flag and the cached group and fleet lists before
				// opening the login screen; this activity itself is not finished here.
				UserService.isLogin = false;
				
				CacheManager.groupList = new ArrayList<>();
				CacheManager.fleetList = new ArrayList<>();
				
				startActivity(new Intent(ShowShipMapActivity.this,
						LoginActivity.class));
			}
		});

		AlertDialog loginDialog = builder.create();
		loginDialog.show();
	}

	@Override
	protected void onPause() {
		// The Baidu MapView has to be told about pause and resume so that it stops and restarts
		// rendering along with the activity.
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
		// Clearing isOn makes any later showShip call, such as one from a late handler message,
		// return at once.
		isOn =false;
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view stores its own state in the same bundle that the activity saves.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
