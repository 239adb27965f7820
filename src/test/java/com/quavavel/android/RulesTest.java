/*
 * JUnit checks, run against the local VesselServer through ServerTestBase, of rules the app keeps.
 * They cover the little-endian binary readers and stream parsing, the string form of search
 * history items, how CacheManager merges ship reports and flags, ship naming, the icon angle,
 * satellite service rights, and the server's answers to an expired session or a paid track. The
 * cache tests rely on resetApp clearing CacheManager's static lists before each test. The last two
 * tests log in first and wait on the main looper for the handler messages.
 */
package com.quavavel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.quavavel.android.map.Ship;
import com.quavavel.android.map.ShipCalculateUtils;
import com.quavavel.android.po.SearchItem;
import com.quavavel.android.po.ShipGroup;
import com.quavavel.android.po.ShipGroupItem;
import com.quavavel.android.po.TrackItem;
import com.quavavel.android.service.CacheManager;
import com.quavavel.android.service.RequestData;
import com.quavavel.android.service.UserService;
import com.quavavel.android.util.AnalysisUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class RulesTest extends ServerTestBase {
	/**
	 * Packs int literals into bytes so that values above 127, such as 0xFF, can be written without
	 * casts. The cast keeps the low eight bits.
	 */
	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void binaryReadersKeepTheirSignRules() {
		// Little-endian 0x9C, 0xFF is 0xFF9C, which is -100 signed and 65436 unsigned.
		byte[] minus100 = bytes(0x9C, 0xFF);
		assertEquals(-100, AnalysisUtil.readInt16LE(minus100, 0));
		assertEquals(65436, AnalysisUtil.readUInt16LE(minus100, 0));
		byte[] word = bytes(0x78, 0x56, 0x34, 0x92);
		// 0x92345678 is a negative int literal, and the unsigned 32-bit reader is expected to
		// return that same int.
		assertEquals(0x92345678, AnalysisUtil.readInt32LE(word, 0));
		assertEquals(AnalysisUtil.readInt32LE(word, 0), AnalysisUtil.readUInt32LE(word, 0));
		// the low word of a 64-bit value is unsigned, the high word carries the sign
		assertEquals(0x180000005L, AnalysisUtil.readUInt64LE(bytes(5, 0, 0, 0x80, 1, 0, 0, 0), 0));
		// The high word 0xFFFFFFFF is -1 signed and is shifted up 32 bits above a zero low word.
		assertEquals(-1L << 32, AnalysisUtil.readInt64LE(bytes(0, 0, 0, 0, 0xFF, 0xFF, 0xFF, 0xFF), 0));
		// Bit 7 is the most significant bit of the byte and bit 0 the least.
		assertEquals(1, AnalysisUtil.getBit((byte) 0x80, 7));
		assertEquals(0, AnalysisUtil.getBit((byte) 0x80, 0));
	}

	@Test
	public void streamFieldsAreReadWholeWhenTheyArriveInPieces() throws Exception {
		// Builds a static record: four shorts, then the IMO as an int, then the callsign and the
		// name, each as a short length followed by its bytes. One more length-prefixed string
		// follows the record.
		ByteBuffer data = ByteBuffer.allocate(40).order(ByteOrder.LITTLE_ENDIAN);
		data.putShort((short) 1905).putShort((short) 320).putShort((short) 100).putShort((short) 90).putInt(9100001);
		data.putShort((short) 4).put("BQAA".getBytes()).putShort((short) 10).put("OCEAN STAR".getBytes());
		data.putShort((short) 5).put("HELLO".getBytes());
		// Each read returns at most one byte, so every field arrives in pieces and the parser must
		// keep reading until the field is full.
		InputStream trickle = new ByteArrayInputStream(data.array()) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		HashMap<String, Object> map = new HashMap<String, Object>();
		// 30 is the record's size in bytes: four shorts (8), the int (4), 2+4 for the callsign and
		// 2+10 for the name. The trailing string must still be unread, as the readUTF check
		// confirms.
		assertEquals(30, AnalysisUtil.analyseShipStaticsData(trickle, map));
		// The first short, 1905, is expected to give a length of 190, and the fourth short, 90, a
		// trail of 9.
		assertEquals(190, map.get("length"));
		assertEquals(9, map.get("trail"));
		assertEquals("9100001", map.get("imo"));
		assertEquals("BQAA", map.get("callsign"));
		assertEquals("OCEAN STAR", map.get("shipEnName"));
		assertEquals("HELLO", AnalysisUtil.readUTF(trickle));
	}

	@Test
	public void searchHistoryItemsSurviveTheirString() {
		SearchItem item = new SearchItem();
		item.shipId = "413000001";
		item.type = 2;
		item.setContant("BQ_AA,1");
		SearchItem back = SearchItem.stringToSearchItem(item.toString());
		assertEquals("413000001", back.shipId);
		assertEquals(2, back.type);
		// setContant is expected to drop '_' and ','. The other fields survive the round trip
		// through toString, while a string of the wrong form such as 413000001_x gives null.
		assertEquals("BQAA1", back.getContant());
		assertNull(SearchItem.stringToSearchItem("413000001_x"));
	}

	@Test
	public void cacheTakesNewerAndEqualReportsAndKeepsThePositionOfOlderOnes() {
		List<String> none = Collections.emptyList();
		// The lists after the record hold the custom ids and then the fleet ids, so id 1 in the
		// last list marks the ship grouped.
		assertTrue(CacheManager.updateShipByShipInfo(record("1", 100, 30000000), none, Arrays.asList("1")));
		Ship ship = CacheManager.getShipById("1");
		assertTrue(ship.isGrouped);
		// An equal lastTime of 100 counts as current, so the position moves.
		CacheManager.updateShipByShipInfo(record("1", 100, 31000000), none, none);
		assertEquals(31000000, ship.getLatLng().getLatitudeE6());
		// An older report (90) keeps the position and lastTime but still replaces static data such
		// as the name.
		CacheManager.updateShipByShipInfo(record("1", 90, 32000000), none, none);
		assertEquals(31000000, ship.getLatLng().getLatitudeE6());
		assertEquals("NAME90", ship.shipEnName);
		assertEquals(100, ship.lastTime);
		// A newer report at latitude 0 is refused and returns false.
		assertFalse(CacheManager.updateShipByShipInfo(record("1", 200, 0), none, none));

		// the satellite records keep the first static data and mark the provider
		assertTrue(CacheManager.updateShipByShipInfo2(record("2", 100, 30000000), none, none));
		// For satellite records, an older time returns false and a newer one returns true, while
		// the name stays the one from the first record.
		assertFalse(CacheManager.updateShipByShipInfo2(record("2", 99, 30000000), none, none));
		assertTrue(CacheManager.updateShipByShipInfo2(record("2", 101, 30000000), none, none));
		assertEquals("NAME100", CacheManager.getShipById("2").shipEnName);
		assertEquals(2, CacheManager.getShipById("2").dataProvider);

		// an empty ETA and destination from the wire don't keep out the real ones after them
		HashMap<String, Object> blank = record("3", 100, 30000000);
		// new String(new byte[0]) is an empty string that is a separate instance from the ""
		// literal, as parsed wire data would be; the later report must still set the ETA and
		// destination.
		blank.put("eta", new String(new byte[0]));
		blank.put("dest", new String(new byte[0]));
		CacheManager.updateShipByShipInfo(blank, none, none);
		HashMap<String, Object> later = record("3", 101, 30000000);
		later.put("eta", "12.15 08:30");
		later.put("dest", "SHANGHAI");
		CacheManager.updateShipByShipInfo(later, none, none);
		assertEquals("12.15 08:30", CacheManager.getShipById("3").eta);
		assertEquals("SHANGHAI", CacheManager.getShipById("3").dest);
	}

	@Test
	public void customFlagsAndShipsReachTheCache() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("shipId", "5");
		data.put("type", 3);
		data.put("isCustom", true);
		// A map with isCustom true sets that flag without setting isGrouped.
		CacheManager.updataShipDataArray(Arrays.asList(data));
		Ship ship = CacheManager.getShipById("5");
		assertTrue(ship.isCustom);
		assertFalse(ship.isGrouped);

		// a ship that the cache doesn't hold yet joins its group under its custom name
		ShipGroup group = new ShipGroup();
		group.groupName = "G";
		// resetApp gave groupList a new empty list, so this group is the only one.
		CacheManager.groupList.add(group);
		// Ship 6 has no cache entry yet, and addCustom still adds an item to group G that shows
		// the given custom name.
		CacheManager.addCustom("6", "G", "我的船", "");
		assertEquals("我的船", group.shipDataList.get(0).getShipShowName());
	}

	@Test
	public void shipNamePrefersTheCustomNameThenTheIdentifiers() {
		List<String> none = Collections.emptyList();
		// Id 7 in the custom list makes the ship custom, which is when getShipName looks at the
		// group items.
		CacheManager.updateShipByShipInfo(record("7", 1, 30000000), Arrays.asList("7"), none);
		Ship ship = CacheManager.getShipById("7");
		ShipGroup group = new ShipGroup();
		group.groupName = "";
		ShipGroupItem item = new ShipGroupItem();
		item.shipId = "7";
		item.customShipName = "";
		item.contant = "CONTANT";
		group.shipDataList.add(item);
		CacheManager.groupList.add(group);
		// While the ship is custom, an empty custom name falls back to the item's contant.
		assertEquals("CONTANT", CacheManager.getShipName("7"));
		item.customShipName = "我的船";
		assertEquals("我的船", CacheManager.getShipName("7"));

		// Once the ship is no longer custom, the group item is ignored: the English name comes
		// first, then the callsign, then the IMO. An unknown id gives null.
		ship.isCustom = false;
		assertEquals("NAME1", CacheManager.getShipName("7"));
		ship.shipEnName = "";
		ship.callsign = "CALL";
		assertEquals("CALL", CacheManager.getShipName("7"));
		ship.callsign = "";
		ship.imo = "9100001";
		assertEquals("9100001", CacheManager.getShipName("7"));
		assertNull(CacheManager.getShipName("8"));
	}

	@Test
	public void shipAngleFollowsHeadingOrCourse() {
		// The arguments are heading, speed and course, and these are the expected results. Speed 5
		// with course 350 gives the course, speed 2 gives heading 10, course 20 gives heading 10,
		// and course 400 gives heading 10. Heading 0 gives course 200, and heading 360 with course
		// 400 gives 0.
		assertEquals(350, ShipCalculateUtils.getAngle(10, 5, 350));
		assertEquals(10, ShipCalculateUtils.getAngle(10, 2, 350));
		assertEquals(10, ShipCalculateUtils.getAngle(10, 5, 20));
		assertEquals(10, ShipCalculateUtils.getAngle(10, 5, 400));
		assertEquals(200, ShipCalculateUtils.getAngle(0, 5, 200));
		assertEquals(0, ShipCalculateUtils.getAngle(360, 5, 400));
	}

	@Test
	public void satelliteDataNeedsAPaidUnexpiredService() {
		UserService user = UserService.getInstance();
		// A service time of 2000 against serviceTime 1000 counts as unexpired; lowering it to 999
		// later expires it.
		CacheManager.serviceTime = 1000;
		user.orbexServiceTime = 2000;
		user.familyShipId = "413000001";
		// Power 1 covers only familyShipId, while power 2 covers any ship and grants hasOBCPower.
		user.satellitePower = 1;
		assertTrue(user.shipHasOBC("413000001"));
		assertFalse(user.shipHasOBC("413000002"));
		assertFalse(user.hasOBCPower());
		user.satellitePower = 2;
		assertTrue(user.shipHasOBC("413000002"));
		assertTrue(user.hasOBCPower());
		user.orbexServiceTime = 999;
		assertFalse(user.shipHasOBC("413000002"));
		assertFalse(user.hasOBCPower());
	}

	@Test
	public void expiredSessionsAnswerTwoToEveryShipServerRequest() throws Exception {
		login();
		// Changing sCode after login makes the session stale, so each of the three kinds of
		// request must answer with what 2.
		UserService.sCode = UserService.sCode + 1;
		// Each request gets its own list, so each answer is checked on its own.
		List<Message> groups = answers(), ships = answers(), track = answers();
		RequestData.getInstence().requestCustomerList(into(groups));
		waitUntil(() -> !groups.isEmpty());
		RequestData.getInstence().requestShipByIdList(Arrays.asList("413000001"), into(ships), false);
		waitUntil(() -> !ships.isEmpty());
		RequestData.getInstence().requestTrack("413000001", 0, System.currentTimeMillis() / 1000, into(track), false);
		waitUntil(() -> !track.isEmpty());
		assertEquals(2, groups.get(0).what);
		assertEquals(2, ships.get(0).what);
		assertEquals(2, track.get(0).what);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPaidTrackMergesTheSatellitePointsByTime() throws Exception {
		login();
		List<Message> answers = answers();
		long now = System.currentTimeMillis() / 1000;
		// The final argument true asks for satellite points as well, over the last 86400 seconds.
		RequestData.getInstence().requestTrack("477000006", now - 86400, now, into(answers), true);
		waitUntil(() -> !answers.isEmpty());
		assertEquals(0, answers.get(0).what);
		List<TrackItem> points = (List<TrackItem>) answers.get(0).obj;
		int[] types = new int[points.size()];
		for (int i = 0; i < types.length; i++) {
			types[i] = points.get(i).dataType;
			// The points must be ordered by dateTime, with equal times allowed.
			assertTrue(i == 0 || points.get(i - 1).dateTime <= points.get(i).dateTime);
		}
		// After the merge, shore and satellite points alternate.
		assertEquals("[0, 2, 0, 2]", Arrays.toString(types));
	}
}
