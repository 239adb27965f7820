/*
 * Shows one ship's track from the past day on a Baidu map, drawn as a line with arrow markers plus
 * an icon at the ship's position. onStart reads shipId from the intent and asks RequestData for
 * track points. The answer comes back through handler, which stores the points, fits zoom and
 * center to them, then posts message 3 after a short timer so that showTrack draws on the updated
 * map. showTrack thins the points by on-screen spacing (vacuateData) and rebuilds every overlay;
 * it runs again when a map move ends at a new zoom level. The static mapView and instence fields
 * expose the current screen to other code, and isOn blocks drawing once onDestroy has run.
 */
package com.quavavel.android.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quavavel.android.DemoApplication;
import com.quavavel.android.phone.LoginActivity;
import com.quavavel.android.phone.R;
import com.quavavel.android.po.TrackItem;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.RequestData;
import com.quavavel.android.service.ShipService;
import com.quavavel.android.service.UserService;
import com.quavavel.android.util.MyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShowTrackActivity extends Activity {

    /**
     * Set in onStart from the intent extra "shipId"; showTrack and the refresh request both read
     * it.
     */
    public static String shipId;

    /**
     * Added to the map in onCreate; showTrack clears all overlays, which removes it, and adds a
     * new local overlay instead.
     */
    GraphicsOverlay graphicsOverlay;

    private MapController mMapController = null;
    /**
     * Static so that getMapViewBound can read the map without an instance; it holds the map of the
     * most recently created screen.
     */
    public static MapView mapView;
    FrameLayout mapViewContainer = null;
    MKMapViewListener mMapListener = null;
    public  View popView;
    /**
     * Both are loaded from the same resource; showTrack uses trackDrawable1 for points with
     * dataType 0 and trackDrawable2 for all others.
     */
    public Drawable trackDrawable1;
    public Drawable trackDrawable2;
    public ShipService shipService;
    public List<OverlayItem> mGeoList = new ArrayList<>();
    /**
     * Zoom level recorded by showTrack; onMapMoveFinish redraws only when the zoom differs from
     * it.
     */
    double lastZoom = 0;

    /**
     * Pixel offset used on both axes in vacuateData to size the minimum spacing between kept track
     * points.
     */
    private int distance = 60;
    protected Button leftTopButton;
    protected Button rightTopButton;
    protected TextView headTextView;
    protected ProgressBar progressBar;
    public static ShowTrackActivity instence;
    /**
     * Filled by handler case 0; showTrack, vacuateData and getTrackBounds all read it.
     */
    List<TrackItem> trackList;

    ImageView shipImageView;
    /**
     * Becomes true at the end of onCreate and false in onDestroy; showTrack returns at once while
     * it is false.
     */
    private boolean isOn=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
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

                ShowTrackActivity.this.finish();
            }
        });
        rightTopButton.setVisibility(View.VISIBLE);
        rightTopButton.setText("刷新");
        headTextView.setText("轨迹");

        instence=this;

        DemoApplication app = (DemoApplication) this.getApplication();
        // The shared map manager is created and initialized only when the application has none
        // yet, so later launches reuse it.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(this);
            app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
                    new DemoApplication.MyGeneralListener());
        }

        mapView = (MapView) findViewById(R.id.mapView);

        mMapController = mapView.getController();
        // Must run after mMapController is obtained, because initMapView calls enableClick on it.
        initMapView();

        /**
         * 获取地图事件监听
         */
        mMapListener = new MKMapViewListener() {
            @Override
            public void onMapMoveFinish() {
                // Pans at the same zoom skip the redraw, because the thinning in vacuateData
                // depends only on the zoom scale.
                double currentZoom = mapView.getZoomLevel();
                if (currentZoom != lastZoom) {
                    showTrack();
                }
            }

            @Override
            public void onClickMapPoi(MapPoi mapPoiInfo) {
            }

            @Override
            public void onGetCurrentMap(Bitmap bitmap) {
                Log.d("test", "testonGetCurrentMap");
                File file;
                FileOutputStream fos;
                // Writes the map snapshot as a PNG to a fixed path; PNG is lossless, so the
                // quality value 70 is ignored, and errors are only printed.
                file = new File("/mnt/sdcard/test.png");
                try {
                    fos = new FileOutputStream(file);
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos)) {
                        fos.flush();
                    }
                    fos.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMapAnimationFinish() {

            }
        };
        mapView.regMapViewListener(DemoApplication.getInstance().mBMapManager,
                mMapListener);

        findViewById(R.id.chanageMapButton).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles between satellite and normal map view.
                if (mapView.isSatellite()) {
                  mapView.setSatellite(false);
                }else{
                    mapView.setSatellite(true);
                }
            }
        });

        /**
         * 设定地图中心点
         */
        GeoPoint point = new GeoPoint(31355010, 121508520);

        mapView.getController().setCenter(point);
        mapView.getController().setZoom(5);

        // Added hidden at pixel 100,100 and passed to each TrackOverlay built in showTrack; an
        // alpha of 200 out of 255 makes its background partly transparent.
        popView = super.getLayoutInflater().inflate(R.layout.track_pop_tip_view, null);
        mapView.addView(popView,
                new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 100, 100, MapView.LayoutParams.TOP_LEFT));
        popView.setVisibility(View.GONE);
        popView.getBackground().setAlpha(200);

        // Hidden until showTrack moves it to the ship's position and shows it.
        shipImageView=new ImageView(this);
        mapView.addView(shipImageView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 100, 100,
                MapView.LayoutParams.CENTER));
        shipImageView.setVisibility(View.GONE);

        trackDrawable1 = getResources().getDrawable(R.drawable.track_arrow);
        trackDrawable2 = getResources().getDrawable(R.drawable.track_arrow);

        graphicsOverlay=new GraphicsOverlay(mapView);
        mapView.getOverlays().add(graphicsOverlay);

        isOn=true;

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
    }




    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = this.getIntent();
        // With no intent there is no shipId, so no request is made.
        if (intent == null)
            return;

        leftTopButton.setVisibility(View.VISIBLE);
        leftTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTrackActivity.this.finish();
            }
        });
        rightTopButton.setVisibility(View.VISIBLE);
        rightTopButton.setText("刷新");
        headTextView.setText("轨迹");

        // Stored in the static field for showTrack and the refresh button.
        shipId = intent.getExtras().getString("shipId");


        rightTopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window spans 24 hours before and one hour after the service time, treated as
                // seconds: 24 * 3600 = 86400 back and 3600 forward. The result is delivered to
                // handler, which hides the progress bar.
                long btime = CacheManager.serviceTime - 24 * 3600;
                long etime = CacheManager.serviceTime + 3600;
                RequestData.getInstence().requestTrack(
                        shipId, btime, etime, handler,
                        UserService.getInstance().hasOBCPower());
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        long btime = CacheManager.serviceTime - 24 * 3600;
        long etime = CacheManager.serviceTime + 3600;
        // Initial load on each start, with the same time window as the refresh button.
        RequestData.getInstence().requestTrack(
                shipId, btime, etime, handler,
                UserService.getInstance().shipHasOBC(shipId));
        progressBar.setVisibility(View.VISIBLE);

    }

    private void showTrack() {
        // A line needs at least two points; the check also stops drawing after onDestroy has
        // cleared isOn.
        if (trackList == null || trackList.size() < 2 || mapView == null
                || mapView.getOverlays() == null || !isOn) {
            return;
        }

        // lastZoom is recorded before the zoom check, so above level 12 the zoom is still tracked
        // while the overlays already drawn are left unchanged.
        lastZoom = mapView.getZoomLevel();
        if (lastZoom > 12) {

            return;
        }

        // Thinning uses the current projection, so it must run after any zoom change. Clearing
        // then removes every earlier line and marker overlay.
        List<TrackItem> newtrackList = vacuateData();
        mapView.getOverlays().clear();

        // 在船舶当前位置显示船舶图标
        Ship ship =  CacheManager.getShipById(shipId);
        List<Ship> ships = new ArrayList<Ship>();
        ships.add(ship);

        // The icon is chosen by the ship's color and by an angle derived from its heading, speed
        // and course.
        shipImageView.setBackgroundDrawable(CacheManager.getShipDrawableByType(Ship.getShipColor(ship), ShipCalculateUtils.getAngle((int)ship.heading, (int)ship.speed, (int)ship.course)));
        shipImageView.setVisibility(View.VISIBLE);
        // Moves the icon so that its center sits on the ship's current map position.
        mapView.updateViewLayout(shipImageView, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, ship.getBaiduLatLng(), MapView.LayoutParams.CENTER));




        //方法1：用graphicsOverlay 来添加图层
        // 创建线
        GraphicsOverlay graphicsOverlay = new GraphicsOverlay(mapView);
        // 当前图层非空，则删除图层上图形
        if (graphicsOverlay != null) {
            graphicsOverlay.removeAll();
        }
        // 生成线,并设置其坐标
        Geometry line = new Geometry();
        // The polyline follows the thinned points in their list order.
        GeoPoint[] linePoint = new GeoPoint[newtrackList.size()];
        for (int i = 0; i < newtrackList.size(); i++) {
            linePoint[i] = newtrackList.get(i).getBaiduLatLng();
        }
        line.setPolyLine(linePoint);

        Symbol lineSymbol = new Symbol();
        // Opaque blue line, 4 wide.
        Symbol.Color lcolor = lineSymbol.new Color();
        lcolor.red = 0;
        lcolor.green = 0;
        lcolor.blue = 255;
        lcolor.alpha = 255;
        lineSymbol.setLineSymbol(lcolor, 4);

        Graphic lineGraphic = new Graphic(line, lineSymbol);
        graphicsOverlay.setData(lineGraphic);

        mapView.getOverlays().add(graphicsOverlay);





        //方法2：添加轨迹点标注
        TrackOverlay trackOverlay = new TrackOverlay(trackDrawable1, mapView,popView,newtrackList,ship);
        // 每个轨迹点的箭头指向下一个点
        OverlayItem overlayItem;
        TrackItem temp;
        int degree = 0;
        for (int i = 0; i < newtrackList.size() - 1; i++) {
            temp = newtrackList.get(i);
            // Title and snippet hold the point's index as text ("0", "1", …); the last point uses
            // empty strings.
            overlayItem = new OverlayItem(temp.getBaiduLatLng(), "" + i,"" + i);
            GeoPoint startPos = temp.getBaiduLatLng();
            GeoPoint endPos = newtrackList.get(i+1).getBaiduLatLng();
            // atan2 of the latitude delta over the longitude delta gives an angle counterclockwise
            // from east; negating it and adding 90 turns it into degrees clockwise from north.
            // Next point due north gives -90+90=0, due east gives 0+90=90, due south gives
            // 90+90=180. Microdegree deltas on both axes are weighted equally.
            degree = (int) (-Math.atan2(
                    endPos.getLatitudeE6() - startPos.getLatitudeE6(), endPos.getLongitudeE6()
                            - startPos.getLongitudeE6()) * 180.0 / Math.PI) + 90;

            if (temp.dataType == 0) {
                overlayItem.setMarker(MyUtil.rotateDrawable(trackDrawable1, degree));
            } else {
                overlayItem.setMarker(MyUtil.rotateDrawable(trackDrawable2, degree));
            }

            trackOverlay.addItem(overlayItem);
        }


        // The last point has no next point, so it reuses the degree of the final segment.
        temp = newtrackList.get(newtrackList.size() - 1);
        overlayItem = new OverlayItem(temp.getBaiduLatLng(), "", "");

        if (temp.dataType == 0) {
            overlayItem.setMarker(MyUtil.rotateDrawable(trackDrawable1, degree));
        } else {
            overlayItem.setMarker(MyUtil.rotateDrawable(trackDrawable2, degree));
        }

        trackOverlay.addItem(overlayItem);

        mapView.getOverlays().add(trackOverlay);



        //最后调用刷新。
        mapView.refresh();
    }


    /**
     * 获取当前mapView上的GeoBounds
     */
    public static GeoPointBounds getMapViewBound() {
        if (mapView == null) {
            return null;
        }

        // Pixel (0, height) is the bottom-left corner and (width, 0) the top-right. Returns null
        // before any map exists.
        GeoPoint leftBottom = mapView.getProjection().fromPixels(0, mapView.getHeight());
        GeoPoint rightTop = mapView.getProjection().fromPixels(mapView.getWidth(), 0);

        return new GeoPointBounds(leftBottom, rightTop);
    }



    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hidden for every message, including the internal draw message 3.
            progressBar.setVisibility(View.GONE);
            // what values: 0 means points arrived, 1 means the request failed, 2 means the session
            // expired, 3 means draw now.
            switch (msg.what) {
                case 0:
                    trackList = (List<TrackItem>) msg.obj;
                    // Fewer than two points cannot form a line, so the user is told and
                    // super.handleMessage is skipped.
                    if (trackList.size() < 2) {
                        MyUtil.show(ShowTrackActivity.this, "获取轨迹数据为空");
                        return;
                    }


                    // The bounds are projected at the current zoom, before setZoom changes it.
                    GeoPointBounds bounds = getTrackBounds();
                    GeoPoint centerPoint = bounds.getCenter();
                    int zoom = (int) Math.round(getBoundsZoomLevel(bounds));
                    mapView.getController().setZoom(zoom);
                    mapView.getController().setCenter(centerPoint);

                    //等待地图移动完成后，再进行轨迹绘制
                    final Timer drawTimer = new Timer();
                    drawTimer.schedule(new TimerTask() {
                        public void run() {
                            Message msg = new Message();
                            msg.what = 3;
                            handler.sendMessage(msg);
                            drawTimer.cancel();
                        }
                    }, 100);
                    break;
                case 1:
                    MyUtil.show(ShowTrackActivity.this, "获取轨迹数据失败");
                    break;
                case 2:
                    showToLogin();
                    break;
                case 3:
                    showTrack();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Centers first and zooms second.
     */
    public void setCenter(GeoPoint point, int zoom) {

        mapView.getController().setCenter(point);
        mapView.getController().setZoom(zoom);
    }

    public void showToLogin() {
        // 界面已关闭时不再弹出对话框
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage("会话超时，请重新登录");
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Clears the login flag and the cached group and fleet lists, then opens
                        // the login screen; this screen itself is not finished.
                        UserService.isLogin = false;
                        CacheManager.groupList = new ArrayList<>();
                        CacheManager.fleetList = new ArrayList<>();


                        startActivity(new Intent(ShowTrackActivity.this,
                                LoginActivity.class));

                    }
                });
        final AlertDialog loginDialog = builder.create();
        loginDialog.show();
    }

    /**
     * 轨迹抽稀，要在设置之后，再获取mapView的跨度，
     */
    public List<TrackItem> vacuateData() {
        List<TrackItem> newTrackData;
        // With fewer than three points nothing can be dropped, so the same list is returned.
        if (trackList.size() < 3) {
            newTrackData = trackList;
        } else {
            newTrackData = new ArrayList<TrackItem>();
            TrackItem temp = trackList.get(0);
            newTrackData.add(temp);
            GeoPoint gptemp0 = trackList.get(0).getBaiduLatLng();
            GeoPoint gptemploop = gptemp0;
            // The threshold is the squared microdegree distance between the first point and a spot
            // 60 px right and 60 px down from it, which is about 85 px on screen. Example: if that
            // offset equals 300 units on each axis, loopDis = 300²+300² = 180000, so a point
            // 200,200 from the last kept point (80000) is dropped.
            Point ptloopinit = mapView.getProjection().toPixels(gptemploop, null);
            Point ptxy = new Point(ptloopinit.x + distance, ptloopinit.y
                    + distance);
            GeoPoint gpxy = mapView.getProjection().fromPixels(ptxy.x, ptxy.y);
            double loopDis = Math.pow(gptemploop.getLatitudeE6()
                    - gpxy.getLatitudeE6(), 2)
                    + Math.pow(gptemploop.getLongitudeE6()
                    - gpxy.getLongitudeE6(), 2);

            // The first and last points are always kept; only the points between them are tested.
            for (int i = 1; i < trackList.size() - 1; i++) {
                temp = trackList.get(i);
                // Below zoom 7 every point is distance-tested; from zoom 7 up, points with
                // dataType 1 or 2 are always kept and become the new reference.
                if (mapView.getZoomLevel() < 7
                        || !(temp.dataType == 2 || temp.dataType == 1)) {
                    // 过滤掉靠的近的打滑点
                    GeoPoint gptemp = temp.getBaiduLatLng();
                    double dis = Math.pow(gptemploop.getLatitudeE6()
                            - gptemp.getLatitudeE6(), 2)
                            + Math.pow(gptemploop.getLongitudeE6()
                            - gptemp.getLongitudeE6(), 2);
                    // Each comparison is against the last kept point, not the previous point in
                    // the list, so slow drift still adds a point once it passes the threshold.
                    if (dis >= loopDis) {
                        newTrackData.add(temp);
                        gptemploop = gptemp;
                    }

                } else {
                    newTrackData.add(temp);
                    gptemp0 = temp.getBaiduLatLng();
                    gptemploop = gptemp0;
                }
            }
            newTrackData.add(trackList.get(trackList.size() - 1));
        }

        return newTrackData;
    }

    private GeoPointBounds getTrackBounds() {
        // Latitudes and longitudes are sorted separately, so the corners combine independent
        // extremes. The first GeoPoint gets the largest latitude and longitude, the second the
        // smallest, and the box covers every point. An empty list would throw, but handler only
        // calls this with at least two points.
        List<Integer> arrCoordLat = new ArrayList<Integer>();
        List<Integer> arrCoordLng = new ArrayList<Integer>();
        TrackItem trackItemTemp;
        for (int i = 0; i < trackList.size(); i++) {
            trackItemTemp = trackList.get(i);
            arrCoordLat.add(trackItemTemp.getBaiduLatLng().getLatitudeE6());
            arrCoordLng.add(trackItemTemp.getBaiduLatLng().getLongitudeE6());
        }
        Collections.sort(arrCoordLat);
        Collections.sort(arrCoordLng);
        GeoPoint southwestCoord = new GeoPoint(arrCoordLat.get(arrCoordLat.size() - 1),
                arrCoordLng.get(arrCoordLng.size() - 1));
        GeoPoint northeastCoord = new GeoPoint(arrCoordLat.get(0),arrCoordLng.get(0));

        GeoPointBounds geoPointBounds = new GeoPointBounds(southwestCoord, northeastCoord);
        return geoPointBounds;
    }

    private double getBoundsZoomLevel(GeoPointBounds bounds) {
        int zoom = (int) mapView.getZoomLevel();
        Point txyLeft, txyRight;
        // Both corners are projected to pixels at the current zoom; abs() below means the corner
        // order does not matter.
        txyLeft = mapView.getProjection().toPixels(bounds.getRightTop(), null);
        txyRight = mapView.getProjection().toPixels(bounds.getLeftBottom(), null);

        double X2X1 = Math.abs(txyLeft.x - txyRight.x) , Y2Y1 =  Math.abs(txyLeft.y - txyRight.y) ,
                mapwl = mapView.getWidth(), maphl = mapView.getHeight();
        // pare is how many times the box spans the view on its tighter axis, and its log base 2 is
        // the number of zoom levels to step out. Example: at zoom 10, a box 2000 px wide in a 1000
        // px view gives pare 2 and zoomPare 1, so the result is 10-1-1 = 8.
        double pare = Math.max(X2X1 / mapwl, Y2Y1 / maphl);
        double zoomPare = Math.log(pare) / Math.log(2);
        // Results of 9 or more become 9. A single-point box gives pare 0 and log -infinity, which
        // also yields 9. The lower bound is the map's minimum zoom.
        return zoom - 1 - zoomPare >= 9? 9 : (zoom - zoomPare <= mapView.getMinZoomLevel() ? mapView.getMinZoomLevel() : zoom - 1 - zoomPare);
    }

    @Override
    protected void onPause() {
        // Each lifecycle callback is forwarded to the MapView so it can pause, resume, save and
        // restore its own state.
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
        // Cleared so that a draw message still queued in handler cannot draw on the destroyed map.
        isOn=false;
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
    public void onConfigurationChanged(Configuration newConfig) {
        // No handling of its own beyond the default.
        super.onConfigurationChanged(newConfig);
    }
}
