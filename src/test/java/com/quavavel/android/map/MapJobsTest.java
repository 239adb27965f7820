/*
 * Robolectric tests of the map screens against the local VesselServer. They cover the fleet map's
 * overlays and ship popup, the one-ship map, the ship info page with its custom and track actions,
 * the track screen, and when satellite data is fetched. Each test logs in, opens a screen with
 * start or showOne, and polls with waitUntil until a progress bar hides or an overlay appears.
 * showOne is called before the info and track screens open for a ship.
 */
package com.quavavel.android.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quavavel.android.ServerTestBase;
import com.quavavel.android.phone.R;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.UserService;
import com.quavavel.android.ship.MyCustomeShipActivity;
import com.quavavel.android.ship.ShipInfoActivity;

import java.util.Arrays;

import org.junit.Test;

public class MapJobsTest extends ServerTestBase {
	private static MapView mapView(Activity activity) {
		return activity.findViewById(R.id.mapView);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Overlay> T overlay(Activity activity, Class<T> type) {
		// Returns the first overlay of the given class, or null while the screen has not added one
		// yet.
		for (Overlay overlay : mapView(activity).getOverlays()) {
			if (type.isInstance(overlay)) {
				return (T) overlay;
			}
		}
		return null;
	}

	private static void tap(MapView mapView, GeoPoint point) {
		// Converts the map point to screen pixels so that the tap lands on the drawn item.
		Point p = mapView.getProjection().toPixels(point, null);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and spot make a single tap.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	private static ShowOneShipMapActivity showOne(String shipId) throws Exception {
		// The screen is started with a null intent, so it takes its ship from this static field.
		ShowOneShipMapActivity.shipId = shipId;
		ShowOneShipMapActivity map = start(ShowOneShipMapActivity.class, null);
		// The screen is ready once loading has ended and the popup is shown.
		waitUntil(() -> map.progressBar.getVisibility() == View.GONE && map.shipPopView.getVisibility() == View.VISIBLE);
		return map;
	}

	@Test
	public void shipsMapShowsTheListedShipsAndTheirPopup() throws Exception {
		login();
		ShowShipMapActivity.title = "我的船队";
		// There are three ids but two overlay items are expected; 636000007 is the id that the
		// one-ship test reports as having no position.
		ShowShipMapActivity.idList = Arrays.asList("413000001", "477000006", "636000007");
		ShowShipMapActivity map = start(ShowShipMapActivity.class, null);
		waitUntil(() -> overlay(map, ShipOverlays.class) != null && overlay(map, ShipOverlays.class).size() == 2);
		ShipOverlays ships = overlay(map, ShipOverlays.class);
		Ship star = CacheManager.getShipById("413000001");
		// Items sit at the Baidu-converted point, which differs from the raw position.
		assertEquals(star.getBaiduLatLng(), ships.itemList.get(0).getPoint());
		assertNotEquals(star.getLatLng().getLongitudeE6(), star.getBaiduLatLng().getLongitudeE6());
		assertEquals("我的船队", text(map, R.id.tv_head));

		// Tapping the ship opens its popup, and tapping the popup starts ShipInfoActivity with the
		// ship's id.
		tap(mapView(map), star.getBaiduLatLng());
		assertEquals(View.VISIBLE, map.shipPopView.getVisibility());
		assertEquals("OCEAN STAR", text(map, R.id.shipNameTextView));
		map.shipPopView.performClick();
		Intent info = next(map);
		assertEquals(ShipInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("413000001", info.getStringExtra("shipId"));

		// A tap far from any ship hides the popup.
		tap(mapView(map), new GeoPoint(0, 0));
		assertEquals(View.GONE, map.shipPopView.getVisibility());

		map.findViewById(R.id.chanageMapButton).performClick();
		assertTrue(mapView(map).isSatellite());
		// Refresh shows the progress bar until the reload ends and keeps the same two ships.
		map.findViewById(R.id.btn_rightTop).performClick();
		assertEquals(View.VISIBLE, map.progressBar.getVisibility());
		waitUntil(() -> map.progressBar.getVisibility() == View.GONE);
		assertEquals(2, overlay(map, ShipOverlays.class).size());

		// a session that expires after the screen is left asks nothing of that screen
		UserService.sCode = UserService.sCode + 1;
		map.findViewById(R.id.btn_rightTop).performClick();
		map.finish();
		waitUntil(() -> map.progressBar.getVisibility() == View.GONE);
		assertNull(dialog());
	}

	@Test
	public void oneShipMapCentresTheShipWithItsPopupOrSaysItHasNoPosition() throws Exception {
		login();
		ShowOneShipMapActivity map = showOne("413000001");
		Ship ship = CacheManager.getShipById("413000001");
		// The map is centred on the converted point.
		assertEquals(ship.getBaiduLatLng(), mapView(map).getMapCenter());
		assertEquals("OCEAN STAR", text(map, R.id.tv_head));
		assertEquals("航行状态：在航(主机推动)", text(map, R.id.navStatusTextView));
		map.shipPopView.performClick();
		assertEquals("413000001", next(map).getStringExtra("shipId"));

		// A ship with no position gets a toast and no popup.
		ShowOneShipMapActivity.shipId = "636000007";
		ShowOneShipMapActivity none = start(ShowOneShipMapActivity.class, null);
		waitUntil(() -> toastIs("获取船位数据失败"));
		assertEquals(View.GONE, none.shipPopView.getVisibility());
	}

	@Test
	public void shipInfoShowsTheFieldsDeletesACustomShipAndRefusesAnOldTrack() throws Exception {
		login();
		// Opening the custom list fills CacheManager.groupList before the delete further down.
		MyCustomeShipActivity custom = start(MyCustomeShipActivity.class, null);
		waitUntil(() -> !CacheManager.groupList.isEmpty());
		// showOne loads each ship before its info screen opens.
		showOne("413000001");
		ShipInfoActivity info = start(ShipInfoActivity.class, new Intent().putExtra("shipId", "413000001"));
		assertEquals("OCEAN STAR", text(info, R.id.tv_head));
		assertEquals("BQAA", text(info, R.id.callsignTextView));
		assertEquals("12.3节", text(info, R.id.speedTextView));
		assertEquals("货船", text(info, R.id.shipTypeTextView));
		// 31°14.400'N is the degree-minute form of latitude 31.24°.
		assertEquals("31°14.400'N", text(info, R.id.latTextView));
		assertEquals("190米", text(info, R.id.lengthTextView));
		assertEquals("12.15 08:30", text(info, R.id.etaTextView));
		assertEquals("添加定制", text(info, R.id.customTextView));
		// Adding a custom ship hands the ship id to the next screen, and the track entry starts
		// ShowTrackActivity.
		info.findViewById(R.id.addCustomButtonLinearLayout).performClick();
		assertEquals("413000001", next(info).getStringExtra("shipId"));
		info.findViewById(R.id.trackLinearLayout).performClick();
		Intent track = next(info);
		assertEquals(ShowTrackActivity.class.getName(), track.getComponent().getClassName());

		showOne("413000003");
		ShipInfoActivity old = start(ShipInfoActivity.class, new Intent().putExtra("shipId", "413000003"));
		// Ship 413000003 has no fix within 24 hours, so the track is refused with a toast.
		old.findViewById(R.id.trackLinearLayout).performClick();
		assertEquals("该船24小时内未更新船位", toast());

		showOne("477000005");
		ShipInfoActivity mine = start(ShipInfoActivity.class, new Intent().putExtra("shipId", "477000005"));
		assertEquals("删除定制", text(mine, R.id.customTextView));
		// Deleting asks for confirmation. After the positive button the label goes back to 添加定制
		// and no custom ids remain.
		mine.findViewById(R.id.addCustomButtonLinearLayout).performClick();
		clickPositive();
		waitUntil(() -> "添加定制".equals(text(mine, R.id.customTextView)));
		assertTrue(CacheManager.getCustomerShipId().isEmpty());
	}

	@Test
	public void trackShowsTheLastDayThinnedWithArrowsAndAPopup() throws Exception {
		login();
		showOne("413000001");
		ShowTrackActivity track = start(ShowTrackActivity.class, new Intent().putExtra("shipId", "413000001"));
		waitUntil(() -> overlay(track, TrackOverlay.class) != null);
		// The track holds five points in strictly rising time.
		assertEquals(5, track.trackList.size());
		for (int i = 1; i < track.trackList.size(); i++) {
			assertTrue(track.trackList.get(i - 1).dateTime < track.trackList.get(i).dateTime);
		}
		TrackOverlay points = overlay(track, TrackOverlay.class);
		// The overlay holds at least two points, with one item for each point in its own list.
		assertTrue(points.size() >= 2 && points.size() == points.trackList.size());
		// The zoom level must be 9 or lower.
		assertTrue(mapView(track).getZoomLevel() <= 9);

		// Tapping the last overlay point shows the popup with that point's speed and the ship's
		// callsign.
		tap(mapView(track), points.trackList.get(points.size() - 1).getBaiduLatLng());
		assertEquals(View.VISIBLE, track.popView.getVisibility());
		assertEquals("12.3节", ((android.widget.TextView) track.popView.findViewById(R.id.speedTextView)).getText().toString());
		assertEquals("BQAA", ((android.widget.TextView) track.popView.findViewById(R.id.callsignTextView)).getText().toString());

		track.findViewById(R.id.btn_rightTop).performClick();
		assertEquals(View.VISIBLE, track.progressBar.getVisibility());
		waitUntil(() -> track.progressBar.getVisibility() == View.GONE);
	}

	@Test
	public void onlyAPaidAccountAsksTheSatelliteServer() throws Exception {
		login();
		// the login reads the satellite settings after it has reported success
		waitUntil(() -> server.log().contains("web service getaispower"));
		// Extra time for the login's satellite settings to land before they are overwritten below.
		Thread.sleep(300);
		UserService user = UserService.getInstance();
		assertFalse(user.hasOBCPower());
		assertFalse(user.shipHasOBC("636000007"));

		// Power 3 with a service time a day ahead counts as paid.
		user.satellitePower = 3;
		user.orbexServiceTime = System.currentTimeMillis() / 1000 + 86400;
		showOne("636000007");
		Ship ship = CacheManager.getShipById("636000007");
		// The data comes from the satellite server: provider 2 and its latitude.
		assertEquals(2, ship.dataProvider);
		assertEquals(5200000, ship.getLatLng().getLatitudeE6());
	}
}
