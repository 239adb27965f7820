/*
 * Keeps an in-memory registry of ships keyed by ship id, plus the user's custom ship groups and
 * fleet entries, all in static fields shared by every caller. Incoming records arrive as
 * string-keyed maps. updateShipData and the two updateShipByShipInfo variants parse them, create a
 * Ship the first time an id appears, and later overwrite its position and motion only when a
 * record is not older than the stored one. The group and fleet lists feed back into ships: they
 * set the custom and grouped flags, the display name, the group colour, and the id lists handed to
 * the ship-info updaters. initShipDrawable must run before getShipDrawableByType, because the
 * icons that method rotates start out null.
 */
package com.quavavel.android.service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quavavel.android.map.GeoPointBounds;
import com.quavavel.android.map.Ship;
import com.quavavel.android.phone.R;
import com.quavavel.android.po.ShipFleetItem;
import com.quavavel.android.po.ShipGroup;
import com.quavavel.android.po.ShipGroupItem;
import com.quavavel.android.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheManager {
	/**
	 * Master map from ship id to Ship. Every updater inserts here first, and getShipById reads
	 * only from this map.
	 */
	public static Map<String, Ship> allShip = new HashMap<String, Ship>();
	/**
	 * Ids in first-seen order, kept alongside allShip. An id is appended only when it is not
	 * already present, so entries stay unique.
	 */
	public static List<String> allShipIdList = new ArrayList<String>();

	/**
	 * "-1" means no ship is selected. setSelectShipId checks for it before clearing the previous
	 * ship's flag.
	 */
	private static String selectShipId = "-1";
	public static List<ShipGroup> groupList = new ArrayList<ShipGroup>();
	public static List<ShipFleetItem> fleetList = new ArrayList<ShipFleetItem>();

	public static long serviceTime = 0;

	public static String Defalt_Group_Name = "默认分组";

	public static String getSelectShipId() {
		return selectShipId;
	}

	/**
	 * Resolves a name in this order. For a custom ship, it takes the first matching group item's
	 * custom name, or else that item's contant text. If neither is non-empty, it falls through to
	 * the English name, callsign, MMSI, then IMO, and finally the empty string. It returns null
	 * only when the id is not cached. For example, a custom ship whose item has an empty
	 * customShipName and contant "ABC" yields "ABC".
	 */
	public static String getShipName(String shipId) {
		String shipName = null;
		Ship ship = getShipById(shipId);
		if (ship == null) {
			return null;
		}
		// Group items are consulted only when the ship is flagged custom. A ship listed in a group
		// but with isCustom false takes its name from its own fields.
		if (ship.isCustom && groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				ShipGroup shipGroup = groupList.get(i);
				for (int j = 0; j < shipGroup.shipDataList.size(); j++) {
					ShipGroupItem shipGroupItem = shipGroup.shipDataList.get(j);
					if (shipId.equals(shipGroupItem.shipId)) {
						if (!"".equals(shipGroupItem.customShipName)) {
							shipName = shipGroupItem.customShipName;
							return shipName;
						} else if (!"".equals(shipGroupItem.contant)) {
							shipName = shipGroupItem.contant;
							return shipName;
						}
					}
				}
			}
		}
		if (!"".equals(ship.shipEnName)) {
			shipName = ship.shipEnName;
		} else if (!"".equals(ship.callsign)) {
			shipName = ship.callsign;
		} else if (!"".equals(ship.mmsi)) {
			shipName = ship.mmsi;
		} else if (!"".equals(ship.imo)) {
			shipName = ship.imo;
		} else {
			shipName = "";
		}
		return shipName;
	}

	/**
	 * Moves the isSelected flag by clearing it on the previously selected ship, setting it on the
	 * new one, then recording the id. The id is stored even when no cached ship has it.
	 */
	public static void setSelectShipId(String selectShipId) {
		if (CacheManager.selectShipId != "-1") {
			Ship prevShip = getShipById(CacheManager.selectShipId);
			if (prevShip != null) {
				prevShip.isSelected = false;
			}
		}
		Ship ship = getShipById(selectShipId);
		if (ship != null) {
			ship.isSelected = true;
		}
		CacheManager.selectShipId = selectShipId;
	}

	/**
	 * Returns null when the id is not in allShip.
	 */
	public static Ship getShipById(String shipId) {
		if (allShip.containsKey(shipId)) {
			return allShip.get(shipId);
		}
		return null;
	}

	/**
	 * Passes each map to updateShipData in list order. A null list is ignored, and the per-item
	 * results are discarded.
	 */
	public static void updataShipDataArray(List<HashMap<String, Object>> list) {
		if (list != null) {
			HashMap<String, Object> hashMap;
			for (int i = 0; i < list.size(); i++) {
				hashMap = list.get(i);
				updateShipData(hashMap);
			}
		}
	}

	/**
	 * Builds the group and fleet id lists once for the whole batch, so each record's membership
	 * test reuses them. isOBC selects updateShipByShipInfo2, which sets the data provider to 2;
	 * otherwise updateShipByShipInfo is used.
	 */
	public static void updataShipByShipInforArray(
			List<HashMap<String, Object>> list, boolean isOBC) {
		if (list != null) {
			List<String> customerIdList = getCustomerShipId();
			List<String> fleetIdList = getFleetShipId();
			HashMap<String, Object> map;
			for (int i = 0; i < list.size(); i++) {
				map = list.get(i);
				if (isOBC) {
					updateShipByShipInfo2(map, customerIdList, fleetIdList);

				} else {
					updateShipByShipInfo(map, customerIdList, fleetIdList);
				}
			}
		}
	}

	/**
	 * Concatenates fleet ids, then group ids. An id that is in both, or in two groups, appears
	 * more than once.
	 */
	public static List<String> getMyShipId() {
		List<String> shipIdList = new ArrayList<String>();
		if (fleetList != null) {
			for (int i = 0; i < fleetList.size(); i++) {
				ShipFleetItem item = fleetList.get(i);
				shipIdList.add(item.shipId);
			}
		}
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				ShipGroup group = groupList.get(i);
				for (int j = 0; j < group.shipDataList.size(); j++) {
					ShipGroupItem item = group.shipDataList.get(j);
					shipIdList.add(item.shipId);
				}
			}
		}
		return shipIdList;
	}

	public static List<String> getCustomerShipId() {
		List<String> shipIdList = new ArrayList<String>();
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				ShipGroup group = groupList.get(i);
				for (int j = 0; j < group.shipDataList.size(); j++) {
					ShipGroupItem item = group.shipDataList.get(j);
					shipIdList.add(item.shipId);
				}
			}
		}
		return shipIdList;
	}

	/**
	 * Produces one entry per input id, in the same order. Ids not in the cache yield null entries
	 * rather than being dropped.
	 */
	public static List<Ship> getShipList(List<String> shipIdList) {
		List<Ship> shipList = new ArrayList<Ship>();
		for (int i = 0; i < shipIdList.size(); i++) {
			Ship ship = getShipById(shipIdList.get(i));
			shipList.add(ship);
		}
		return shipList;
	}

	/**
	 * The first group containing the id wins. Ships in no group get the shared customer colour
	 * from ConstManage.
	 */
	public static int getCustomGroupColor(String shipId) {
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				ShipGroup group = groupList.get(i);
				for (int j = 0; j < group.shipDataList.size(); j++) {
					ShipGroupItem item = group.shipDataList.get(j);
					if (shipId.equals(item.shipId)) {
						return group.groupColor;
					}
				}
			}
		}
		return ConstManage.Customer_Color;
	}

	/**
	 * Builds group names for a picker. The default group name always comes first, followed by each
	 * group with a non-empty name, in list order.
	 */
	public static String[] getCustomNameArray() {
		String[] customNameArray;
		List<String> nameList = new ArrayList<String>();
		nameList.add(Defalt_Group_Name);
		if (groupList != null || groupList.size() == 0) {
			for (int i = 0; i < groupList.size(); i++) {
				ShipGroup group = groupList.get(i);
				if (!group.groupName.equals("")) {
					nameList.add(group.groupName);
				}
			}
		}
		customNameArray = new String[nameList.size()];
		for (int i = 0; i < nameList.size(); i++) {
			customNameArray[i] = nameList.get(i);
		}
		return customNameArray;
	}

	/**
	 * Returns the ids of every fleet item in list order, duplicates included.
	 */
	public static List<String> getFleetShipId() {
		List<String> shipIdList = new ArrayList<String>();
		if (fleetList != null) {
			for (int i = 0; i < fleetList.size(); i++) {
				ShipFleetItem item = fleetList.get(i);
				shipIdList.add(item.shipId);
			}
		}
		return shipIdList;
	}

	/**
	 * A ship is drawn when it has a position, the bounds are non-null, and either it is flagged to
	 * show on top or the zoom is at least SHOW_SHIP_LEVEL (12 by default). At zoom 11, for
	 * example, only top ships pass; at zoom 12, every positioned ship passes. The bounds are only
	 * null-checked, not compared with the position.
	 */
	public static boolean shipAddToMap(Ship ship, GeoPointBounds mapBound,
			int nowZoomLevel) {
		if (ship == null || ship.getLatLng() == null || mapBound == null) {
			return false;
		}

		if (ship.isShowTop() || nowZoomLevel >= ConstManage.SHOW_SHIP_LEVEL) {
			return true;
		}
		return false;
	}

	/**
	 * 实时数据（类型为1，共有位置速度信息），静态数据（类型为0共有静态类型信息）
	 */
	private static Ship updateShipData(HashMap<String, Object> item) {
		// Type 0 sets static dimensions and identifiers. Types 1 and 2 set motion only when
		// lastTime is strictly newer than the stored value. Type 2 also sets course, heading, rate
		// of turn and nav status, then recomputes the pane point. Any other type only creates the
		// ship and copies the flags.
		if (item == null) {
			return null;
		}
		Ship ship = null;
		// Any parse or cast failure is logged and swallowed. By then the ship may already be in
		// allShip and partly updated, and it is still returned.
		try {
			String shipId = item.get("shipId").toString();
			if ("".equals(shipId) || shipId == null) {
				return null;
			}
			if (!item.containsKey("type")) {
				return null;
			}
			int type = Integer.valueOf(item.get("type").toString());

			boolean isContained = allShip.containsKey(shipId);
			if (isContained) {
				ship = allShip.get(shipId);
			} else {
				ship = new Ship();
				ship.shipId = shipId;
				allShip.put(shipId, ship);
				if (!allShipIdList.contains(shipId)) {
					allShipIdList.add(shipId);
				}
			}
			// The flags are cast directly, so the map must hold Boolean objects, not strings.
			if (item.containsKey("isGrouped")) {
				ship.isGrouped = (Boolean) item.get("isGrouped");
			}
			if (item.containsKey("isCustom")) {
				ship.isCustom = (Boolean) item.get("isCustom");
			}

			if (type == 0) {
				ship.length = Integer.valueOf(item.get("length").toString());
				ship.beam = Integer.valueOf(item.get("beam").toString());
				ship.left = Integer.valueOf(item.get("left").toString());
				ship.trail = Integer.valueOf(item.get("trail").toString());
				ship.imo = item.get("imo").toString();
				ship.callsign = item.get("callsign").toString();
				ship.shipEnName = item.get("shipEnName").toString();

			} else if (type == 1) {
				// lastTime must be a Long object in the map. An equal timestamp is ignored here,
				// whereas the ship-info updaters accept equal times.
				long lastTime = (Long) item.get("lastTime");
				if (lastTime > ship.lastTime) {
					ship.setLatLng((GeoPoint) item.get("latLng"));
					ship.speed = (Double) item.get("speed");
					ship.lastTime = lastTime;
					if (item.containsKey("dataProvider")) {
						ship.dataProvider = (Integer) item.get("dataProvider");
					}
				}

			} else if (type == 2) {
				long lastTime = (Long) item.get("lastTime");
				if (lastTime > ship.lastTime) {
					ship.setLatLng((GeoPoint) item.get("latLng"));
					ship.speed = (Double) item.get("speed");
					ship.course = (Double) item.get("course");
					ship.heading = (Double) item.get("heading");
					ship.rot = (Double) item.get("rot");
					ship.navStatus = (Integer) item.get("navStatus");
					ship.lastTime = lastTime;
					ship.calculatePanePoint();
					if (item.containsKey("dataProvider")) {
						ship.dataProvider = (Integer) item.get("dataProvider");
					}
				}
			}

		} catch (Exception e) {
			Log.e("updateShipData", e.toString());
		}
		return ship;
	}

	/**
	 * Parses a full detail record. lat and lng are integer microdegrees, the unit the GeoPoint
	 * constructor takes.
	 */
	public static boolean updateShipByShipInfo2(HashMap<String, Object> shipItem,
			List<String> customerIdList, List<String> fleetIdList) {
		if (shipItem == null) {
			return false;
		}
		boolean isSucceed = false;
		try {
			GeoPoint p;
			int lat = Integer.valueOf(shipItem.get("lat").toString());
			int lng = Integer.valueOf(shipItem.get("lng").toString());
			String shipId = shipItem.get("shipId").toString();
			// Rejects a latitude or longitude of exactly zero, and values at or above 91,000,000
			// or 181,000,000. For example, lat 31,230,000 passes and means 31.23 degrees.
			if (lat != 0 && lng != 0 && lat < 91 * 1000000 && lng < 181 * 1000000) {
				p = new GeoPoint(lat, lng);
			} else {
				return false;
			}

			// Every field is parsed before the cache is touched, so a missing or malformed field
			// aborts the update without creating a ship.
			long lastTime = Long.valueOf(shipItem.get("lastTime").toString());
			String shipName = shipItem.get("shipName").toString();
			String callsign = shipItem.get("callsign").toString();
			String mmsi = shipItem.get("mmsi").toString();
			String imo = shipItem.get("imo").toString();
			int length = Integer.valueOf(shipItem.get("length").toString());
			int shipType = Integer.valueOf(shipItem.get("shipType").toString());
			int beam = Integer.valueOf(shipItem.get("beam").toString());
			int left = Integer.valueOf(shipItem.get("left").toString());
			int trail = Integer.valueOf(shipItem.get("trail").toString());

			double draught = Double.valueOf(shipItem.get("draught").toString());
			double speed = Double.valueOf(shipItem.get("speed").toString());
			double heading = Double.valueOf(shipItem.get("heading").toString());
			double course = Double.valueOf(shipItem.get("course").toString());
			double rot = Double.valueOf(shipItem.get("rot").toString());

			int navStatus = Integer.valueOf(shipItem.get("navStatus").toString());
			int aisType = Integer.valueOf(shipItem.get("aisType").toString());

			Ship ship;
			// Identity and size fields are written only when the ship is first created. Later
			// records for a known id leave them unchanged on this path.
			if (allShip.containsKey(shipId)) {
				ship = allShip.get(shipId);
			} else {
				ship = new Ship();
				ship.shipId = shipId;
				allShip.put(shipId, ship);
				if (!allShipIdList.contains(shipId)) {
					allShipIdList.add(shipId);
				}
				if (customerIdList.contains(shipId)) {
					ship.isCustom = true;
				} else {
					ship.isCustom = false;
				}
				if (fleetIdList.contains(shipId)) {
					ship.isGrouped = true;
				} else {
					ship.isGrouped = false;
				}
				ship.shipType = shipType;
				ship.beam = beam;
				ship.left = left;
				ship.trail = trail;
				ship.length = length;
				ship.mmsi = mmsi;
				ship.imo = imo;
				ship.shipEnName = shipName;
				ship.callsign = callsign;
			}
			// ETA and destination are filled only while the stored value is null or empty. Once
			// set, later records never replace them.
			String eta = shipItem.get("eta").toString();
			if ((ship.eta == null || "".equals(ship.eta)) && eta != null && !"".equals(eta)) {
				ship.eta = eta;
			}
			String dest = shipItem.get("dest").toString();
			if ((ship.dest == null || "".equals(ship.dest)) && dest != null && !"".equals(dest)) {
				ship.dest = dest;
			}

			// Equal timestamps are accepted, so resending the same record reapplies it. This path
			// always sets the provider to 2.
			if (ship.lastTime <= lastTime) {
				ship.setLatLng(p);
				ship.draught = draught;
				ship.speed = speed;
				ship.heading = heading;
				ship.course = course;
				ship.rot = rot;
				ship.navStatus = navStatus;
				ship.lastTime = lastTime;
				ship.aisType = aisType;
				ship.dataProvider = 2;
				ship.calculatePanePoint();
				isSucceed = true;
			}
		} catch (Exception e) {
			Log.e("解析详细信息", e.toString());
		}
		return isSucceed;
	}

	/**
	 * Unlike updateShipByShipInfo2, this method looks up or creates the ship before parsing most
	 * fields, so a malformed record can still leave a new entry in allShip. It also refreshes the
	 * identity fields on every record.
	 */
	public static boolean updateShipByShipInfo(HashMap<String, Object> shipItem,
			List<String> customerIdList, List<String> fleetIdList) {
		if (shipItem == null) {
			return false;
		}
		try {
			GeoPoint p;
			int lat = Integer.valueOf(shipItem.get("lat").toString());
			int lng = Integer.valueOf(shipItem.get("lng").toString());
			String shipId = shipItem.get("shipId").toString();
			if (lat != 0 && lng != 0 && lat < 91 * 1000000 && lng < 181 * 1000000) {
				p = new GeoPoint(lat, lng);
			} else {
				return false;
			}

			Ship ship;
			if (allShip.containsKey(shipId)) {
				ship = allShip.get(shipId);
			} else {
				ship = new Ship();
				ship.shipId = shipId;
				allShip.put(shipId, ship);
				if (!allShipIdList.contains(shipId)) {
					allShipIdList.add(shipId);
				}
				if (customerIdList.contains(shipId)) {
					ship.isCustom = true;
				} else {
					ship.isCustom = false;
				}
				if (fleetIdList.contains(shipId)) {
					ship.isGrouped = true;
				} else {
					ship.isGrouped = false;
				}
			}
			String eta = shipItem.get("eta").toString();
			if ((ship.eta == null || "".equals(ship.eta)) && eta != null && !"".equals(eta)) {
				ship.eta = eta;
			}
			String dest = shipItem.get("dest").toString();
			if ((ship.dest == null || "".equals(ship.dest)) && dest != null && !"".equals(dest)) {
				ship.dest = dest;
			}
			long lastTime = Long.valueOf(shipItem.get("lastTime").toString());

			String shipName = shipItem.get("shipName").toString();
			String callsign = shipItem.get("callsign").toString();
			String mmsi = shipItem.get("mmsi").toString();
			String imo = shipItem.get("imo").toString();
			int length = Integer.valueOf(shipItem.get("length").toString());
			int shipType = Integer.valueOf(shipItem.get("shipType").toString());
			int beam = Integer.valueOf(shipItem.get("beam").toString());
			int left = Integer.valueOf(shipItem.get("left").toString());
			int trail = Integer.valueOf(shipItem.get("trail").toString());

			double draught = Double.valueOf(shipItem.get("draught").toString());
			double speed = Double.valueOf(shipItem.get("speed").toString());
			double heading = Double.valueOf(shipItem.get("heading").toString());
			double course = Double.valueOf(shipItem.get("course").toString());
			double rot = Double.valueOf(shipItem.get("rot").toString());
			int aisType = Integer.valueOf(shipItem.get("aisType").toString());
			int navStatus = Integer.valueOf(shipItem.get("navStatus").toString());
			// For a record at least as new as the stored one, it replaces position, motion and
			// identity. dynamicDplus selects provider 0 when it is zero and 1 otherwise.
			if (ship.lastTime <= lastTime) {
				ship.setLatLng(p);
				int dynamicDplus = Integer.valueOf(shipItem.get("dynamicDplus")
						.toString());
				if (dynamicDplus == 0) {
					ship.dataProvider = 0;
				} else {
					ship.dataProvider = 1;
				}
				ship.shipEnName = shipName;
				ship.callsign = callsign;
				ship.mmsi = mmsi;
				ship.imo = imo;
				ship.length = length;
				ship.shipType = shipType;
				ship.beam = beam;
				ship.left = left;
				ship.trail = trail;

				ship.draught = draught;
				ship.speed = speed;
				ship.heading = heading;
				ship.course = course;
				ship.rot = rot;

				ship.navStatus = navStatus;
				ship.lastTime = lastTime;
				ship.aisType = aisType;
				ship.calculatePanePoint();
				return true;
			}
			// An older record still overwrites the identity and size fields, leaves position and
			// motion untouched, and still reports success.
			ship.shipType = shipType;
			ship.beam = beam;
			ship.left = left;
			ship.trail = trail;
			ship.length = length;
			ship.mmsi = mmsi;
			ship.imo = imo;
			ship.shipEnName = shipName;
			ship.callsign = callsign;
			return true;
		} catch (Exception e) {
			Log.e("解析详细信息", e.toString());
		}
		return false;
	}

	/**
	 * Clears the custom flag, removes the first group item with this id, and returns immediately.
	 * Any other group holding the same id keeps its item.
	 */
	public static void deleteCustom(String shipId) {
		Ship ship = getShipById(shipId);
		if (ship != null) {
			ship.isCustom = false;
		}
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				ShipGroup shipGroup = groupList.get(i);
				for (int j = 0; j < shipGroup.shipDataList.size(); j++) {
					ShipGroupItem shipGroupItem = shipGroup.shipDataList.get(j);
					if (shipId.equals(shipGroupItem.shipId)) {
						shipGroup.shipDataList.remove(shipGroupItem);
						return;
					}
				}

			}
		}
	}

	/**
	 * Appends a new item to every group whose name matches, so duplicate group names each receive
	 * one. If no name matches, nothing is added, but the custom flag is still set.
	 */
	public static void addCustom(String shipId, String groupName,
			String customShipName, String comment) {

		Ship ship = getShipById(shipId);
		if (ship != null) {
			ship.isCustom = true;
		}
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				ShipGroup group = groupList.get(i);
				if (groupName.equals(group.groupName)) {
					ShipGroupItem item = new ShipGroupItem();
					item.shipId = shipId;
					// 缓存中没有的船只显示定制名或船舶Id
					if (ship == null) {
						// Uncached ships get an empty contant and keep the item's default type.
						// Otherwise, type 1, 2 or 3 records whether the English name, callsign or
						// MMSI was copied.
						item.contant = "";
					} else if (!ship.shipEnName.equals("")) {
						item.type = 1;
						item.contant = ship.shipEnName;
					} else if (!ship.callsign.equals("")) {
						item.type = 2;
						item.contant = ship.callsign;
					} else {
						item.type = 3;
						item.contant = ship.mmsi;
					}
					item.comment = comment;
					item.customShipName = customShipName;
					group.shipDataList.add(item);
				}
			}
		}
	}

	/**
	 * Returns the colour components as decimal strings. An unknown group yields "0","0","0".
	 */
	public static String[] getRGBByGroupName(String groupName) {
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				ShipGroup group = groupList.get(i);
				if (group.groupName.equals(groupName)) {
					return new String[] { group.r + "", group.g + "",
							group.b + "" };
				}
			}
		}
		return new String[] { "0", "0", "0" };

	}

	/**
	 * Returns the first group with exactly this name, or null.
	 */
	public static ShipGroup getShipGroup(String groupName) {
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				ShipGroup group = groupList.get(i);
				if (group.groupName.equals(groupName)) {
					return group;
				}
			}
		}
		return null;

	}

	/**
	 * Returns the first group containing the id, or null.
	 */
	public static ShipGroup getShipGroupByShipId(String shipId) {
		if (groupList != null) {
			for (int i = 0; i < groupList.size(); i++) {
				ShipGroup group = groupList.get(i);
				List<ShipGroupItem> itemList = group.shipDataList;
				for (int j = 0; j < itemList.size(); j++) {
					if (shipId.equals(itemList.get(j).shipId)) {
						return group;
					}
				}
			}
		}
		return null;

	}

	/**
	 * Icon prototypes that initShipDrawable loads and getShipDrawableByType rotates. They stay
	 * null until initShipDrawable runs.
	 */
	static Drawable ship_red;
	static Drawable ship_blue;
	static Drawable ship_gray;
	static Drawable ship_lightblue;
	static Drawable ship_orange;
	static Drawable ship_pink;
	static Drawable ship_purple;
	static Drawable ship_green;

	public static Drawable ship_yellow;

	public static void initShipDrawable(Context c) {
		ship_red = c.getResources().getDrawable(R.drawable.ship_red);
		ship_blue = c.getResources().getDrawable(R.drawable.ship_blue);
		ship_gray = c.getResources().getDrawable(R.drawable.ship_gray);
		ship_lightblue = c.getResources().getDrawable(R.drawable.ship_lightblue);
		ship_orange = c.getResources().getDrawable(R.drawable.ship_orange);
		ship_pink = c.getResources().getDrawable(R.drawable.ship_pink);
		ship_purple = c.getResources().getDrawable(R.drawable.ship_purple);
		ship_green = c.getResources().getDrawable(R.drawable.ship_green);
		ship_yellow = c.getResources().getDrawable(R.drawable.ship_yellow);
	}

	/**
	 * Maps type codes 0 to 8 to coloured icons rotated by rotation through MyUtil. Codes outside
	 * that range reuse the yellow icon, the same as code 6.
	 */
	public static Drawable getShipDrawableByType(int type, int rotation) {
		Drawable d = null;
		switch (type) {
		case 0:
			d = MyUtil.rotateDrawable(ship_red, rotation);
			break;
		case 1:
			d = MyUtil.rotateDrawable(ship_purple, rotation);
			break;
		case 2:
			d = MyUtil.rotateDrawable(ship_lightblue, rotation);
			break;
		case 3:
			d = MyUtil.rotateDrawable(ship_blue, rotation);
			break;
		case 4:
			d = MyUtil.rotateDrawable(ship_orange, rotation);
			break;
		case 5:
			d = MyUtil.rotateDrawable(ship_pink, rotation);
			break;
		case 6:
			d = MyUtil.rotateDrawable(ship_yellow, rotation);
			break;
		case 7:
			d = MyUtil.rotateDrawable(ship_green, rotation);
			break;
		case 8:
			d = MyUtil.rotateDrawable(ship_gray, rotation);
			break;
		default:
			d = MyUtil.rotateDrawable(ship_yellow, rotation);
			break;
		}
		return d;
	}
}
