/*
 * Shared JUnit base run under Robolectric. Before each test it starts a new VesselServer, points
 * ConstManage's web, ship and satellite addresses at it, and resets the static login and cache
 * state that would otherwise carry over between tests. The helpers poll the main looper for
 * handler answers from worker threads, log in, start activities, and read toasts, dialogs and text
 * views. record builds ship report maps for CacheManager.
 */
package com.quavavel.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.quavavel.android.po.ShipFleetItem;
import com.quavavel.android.po.ShipGroup;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.ConstManage;
import com.quavavel.android.service.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import vesselserver.VesselServer;

/** Starts the stand-in vessel server for each test and points the app at it, as the start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	/**
	 * Static, so that useStandInServer can stop the previous test's server before starting the
	 * next one.
	 */
	protected static VesselServer server;

	/** The setting: the app's three servers are a new stand-in on this machine, in its seed state. */
	public static VesselServer useStandInServer() throws Exception {
		if (server != null) {
			server.stop();
		}
		// The port comes from the vessel.server.port system property and is 0 when the property is
		// unset.
		server = new VesselServer(Integer.getInteger("vessel.server.port", 0));
		ConstManage.webServerIp = server.baseUrl();
		// The ship and satellite addresses are the base URL plus the server's paths, so all three
		// services share one server.
		ConstManage.shipServerIP = server.baseUrl() + VesselServer.SHIP_PATH;
		ConstManage.orbcomShipServiceIp = server.baseUrl() + VesselServer.SATELLITE_PATH;
		return server;
	}

	@Before
	public void resetApp() throws Exception {
		useStandInServer();
		// Statics outlive a single test in the JVM, so the login flag, session code, rights,
		// caches and service time are reset here. groupList and fleetList get new lists.
		UserService.isLogin = false;
		UserService.sCode = 0;
		UserService user = UserService.getInstance();
		user.satellitePower = 0;
		user.orbexServiceTime = 0;
		CacheManager.allShip.clear();
		CacheManager.allShipIdList.clear();
		CacheManager.groupList = new ArrayList<ShipGroup>();
		CacheManager.fleetList = new ArrayList<ShipFleetItem>();
		CacheManager.serviceTime = 0;
	}

	/** Lets the screens' timers (the track's redraw after 100 ms) answer before the caches are reset. */
	@After
	public void drainTimers() throws InterruptedException {
		// Sleeps longer than the 100 ms redraw, then runs what the main looper has queued.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, as the answers of the worker threads arrive. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Fifteen-second limit. Each pass idles the main looper so that queued handler messages
		// run before the condition is checked.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test instead of looping forever.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static List<Message> answers() {
		// Synchronized, so answers can be added and read from different threads.
		return Collections.synchronizedList(new ArrayList<Message>());
	}

	/** A handler that keeps copies of the messages it gets. */
	protected static Handler into(final List<Message> answers) {
		return new Handler() {
			public void handleMessage(Message msg) {
				// The looper recycles a message once handleMessage returns, so the copy keeps its
				// what and obj.
				answers.add(Message.obtain(msg));
			}
		};
	}

	/** Logs the seed account in through UserService, as LoginActivity does. */
	protected static void login() throws InterruptedException {
		login("demo", "demo123");
	}

	protected static void login(String name, String password) throws InterruptedException {
		List<Message> answers = answers();
		UserService.getInstance().login(into(answers), name, password);
		waitUntil(() -> !answers.isEmpty());
		// what 0 means the login succeeded.
		assertTrue(answers.get(0).what == 0);
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static boolean toastIs(String text) {
		// Calling equals on the expected text keeps a null latest toast from throwing.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static AlertDialog dialog() {
		// Null when no dialog has been shown, which MapJobsTest checks for.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static void clickPositive() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that work posted by the click runs before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/**
	 * A full report map with every other field empty or zero. shipName is NAME plus lastTime,
	 * which shows which report set the static data, and lng is fixed at 121500000.
	 */
	protected static HashMap<String, Object> record(String id, long lastTime, int lat) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("shipId", id);
		m.put("lat", lat);
		m.put("lng", 121500000);
		m.put("lastTime", lastTime);
		m.put("shipName", "NAME" + lastTime);
		for (String key : new String[] { "callsign", "mmsi", "imo", "eta", "dest" }) {
			m.put(key, "");
		}
		for (String key : new String[] { "length", "shipType", "beam", "left", "trail", "draught", "speed", "heading",
				"course", "rot", "navStatus", "aisType", "dynamicDplus" }) {
			m.put(key, 0);
		}
		return m;
	}
}
