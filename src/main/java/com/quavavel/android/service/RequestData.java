/*
 * Runs ship-server requests on background threads and reports the results to Android Handler
 * objects. Each request method stores its Handler and parameters in instance fields and then
 * starts a new Thread on a matching Runnable, which reads those fields and makes an Apache
 * HttpClient call. Replies are a JSON array or Base64 binary whose first six bytes are a 4-byte
 * field and a 2-byte status. Results come back as Message.what: 0 with data in obj, 1 for failure,
 * 2 for statuses 5 to 10, and 3 for second-server ship data. Add, delete and update pass the raw
 * status instead.
 */
package com.quavavel.android.service;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.quavavel.android.po.ShipFleetItem;
import com.quavavel.android.po.ShipGroup;
import com.quavavel.android.po.ShipGroupItem;
import com.quavavel.android.po.TrackItem;
import com.quavavel.android.util.AnalysisUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide holder of request state. Every request method returns at once, and its Handler
 * receives the outcome later on the Handler's own thread.
 */
public class RequestData {
	private static RequestData instence;

	private RequestData() {
	}

	/**
	 * Builds the instance on the first call and returns the same one after that.
	 */
	public static RequestData getInstence() {
		if (instence == null)
			instence = new RequestData();
		return instence;
	}

	/**
	 * Replaced on each customer-list run and also sent as msg.obj, so the Handler and this field
	 * refer to the same list.
	 */
	public List<ShipGroup> groupList;
	/**
	 * Static, and written by both the customer-list and the fleet-list runnables, so it holds
	 * whichever of the two ran last.
	 */
	public static ArrayList<ShipFleetItem> fleetList;
	/**
	 * Each Handler field is set by its request method just before the thread starts. The Runnable
	 * reads the field when it runs, so it uses whatever the most recent call stored.
	 */
	private Handler requestCustomerListHandler;
	private Handler requestFleetListHandler;
	private Handler requestTrackHandler;

	private Handler requestShipByIdListHandler;
	private List<String> idList;
	private Handler updateGroupHandler;
	private String updateGroupUrl;
	private String addCustomUrl;
	private Handler addCustomHandler;
	private String deleteCustomUrl;
	private Handler deleteCustomHandler;
	private String trackUrl;
	/**
	 * Read by both the ship-by-id and the track runnables. When it is true they also query
	 * ConstManage.orbcomShipServiceIp, and when it is false they use only
	 * ConstManage.shipServerIP.
	 */
	Boolean hasOBCPower;

	public void requestCustomerList(Handler handler) {
		requestCustomerListHandler = handler;
		new Thread(requestCustomerListRunnable).start();
	}

	public void requestFleetList(Handler handler) {
		requestFleetListHandler = handler;
		new Thread(requestFleetListRunnable).start();
	}

	/**
	 * idList and hasOBCPower are kept in fields and read by the thread, so the caller's list
	 * object itself is used when the POST body is built.
	 */
	public void requestShipByIdList(List<String> idList, Handler handler, Boolean hasOBCPower) {
		requestShipByIdListHandler = handler;
		this.idList = idList;
		this.hasOBCPower = hasOBCPower;
		new Thread(requestShipByIdListHandlerRunnable).start();
	}

	public void deleteCustom(String shipId, Handler handler) {
		deleteCustomHandler = handler;
		// The ship id is concatenated into the query as given, with no URL encoding.
		deleteCustomUrl = ConstManage.shipServerIP + "?cmd=125&scode=" + UserService.sCode + "&shipid=" + shipId
				+ "&enc=1";
		new Thread(deleteCustomRunnable).start();
	}

	/**
	 * The caller supplies the full request URL, and it is fetched with GET as it stands.
	 */
	public void addCustom(String url, Handler handler) {
		addCustomHandler = handler;
		addCustomUrl = url;
		new Thread(addCustomRunnable).start();
	}

	public void updateGroup(String url, Handler handler) {
		updateGroupHandler = handler;
		updateGroupUrl = url;
		new Thread(updateGroupRunnable).start();
	}

	public void requestTrack(String shipid, long btime, long etime, Handler handler, Boolean hasOBCPower) {
		requestTrackHandler = handler;
		this.hasOBCPower = hasOBCPower;
		// Holds only the query part with no host, because requestTrackRunnable prefixes it first
		// with shipServerIP and then with orbcomShipServiceIp.
		trackUrl = "?cmd=132&scode=" + UserService.sCode + "&shipid=" + shipid + "&enc=1&tp=2&btime=" + btime
				+ "&etime=" + etime;
		new Thread(requestTrackRunnable).start();
	}

	/**
	 * Makes two requests in sequence. It first fetches the fleet JSON into fleetList, then fetches
	 * the customer group list in binary. Only the second request produces a Handler message.
	 */
	private Runnable requestCustomerListRunnable = new Runnable() {
		public void run() {
			// Reset before the first request. Any exception in this block is caught and dropped,
			// so fleetList may end up empty or partly filled, and the group request still runs.
			fleetList = new ArrayList<ShipFleetItem>();
			try {
				String webUrl = ConstManage.webServerIp + "/MobileHtml5/service.aspx?cmd=GetFleet&sid="
						+ UserService.getInstance().sid;
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(webUrl));
				HttpResponse response = httpClient.execute(request);
				// Lines are joined with no separators, so line breaks in the body are dropped
				// before parsing.
				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = in.readLine();
				while (line != null) {
					sb.append(line);
					line = in.readLine();
				}
				JSONArray jsonArray = new JSONArray(sb.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					ShipFleetItem item = new ShipFleetItem();
					// The JSON key ShipId goes to DAplusId and MMSI goes to shipId. Both are read
					// as strings, and a missing key throws and ends this block.
					item.DAplusId = object.getString("ShipId");
					item.shipId = object.getString("MMSI");
					item.DescType = object.getInt("DescType");
					item.DescName = object.getString("DescName");
					item.HasDplus = object.getInt("HasDplus");
					fleetList.add(item);
				}
			} catch (Exception e) {
			}

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				String getUrl = ConstManage.shipServerIP + "?scode=" + UserService.sCode + "&enc=" + 1 + "&cmd=126";
				request.setURI(new URI(getUrl));
				HttpResponse response = httpClient.execute(request);
				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = in.readLine();
				while (line != null) {
					sb.append(line);
					line = in.readLine();
				}
				String data = sb.toString();
				// The first 4 bytes are read and thrown away. The index still moves past them so
				// that the status is read from offset 4.
				byte[] byData = Base64.decode(data, Base64.DEFAULT);
				int index = 0;
				AnalysisUtil.readInt32LE(byData, index);
				index += 4;
				int status = AnalysisUtil.readInt16LE(byData, index);
				index += 2;

				// Replaced before the status is checked, so when the reply is what 2 or 1 this
				// field is an empty list.
				groupList = new ArrayList<ShipGroup>();
				if (status == 5 || status == 6 || status == 7 || status == 8 || status == 9 || status == 10) {
					requestCustomerListHandler.sendEmptyMessage(2);
					return;
				} else if (status == 0) {
					// The group count is 2 bytes. Each group is a name, three colour bytes, a
					// 2-byte ship count and then that many ship entries.
					int groupCount = AnalysisUtil.readInt16LE(byData, index);
					index += 2;

					for (int i = 0; i < groupCount; i++) {
						ShipGroup shipGroup = new ShipGroup();
						// Strings are a 2-byte length followed by that many bytes. For length 3 at
						// index 10, bytes 12 to 14 are copied and index ends at 15.
						int strLength = AnalysisUtil.readUInt16LE(byData, index);
						index += 2;
						byte[] strBuffer = new byte[strLength];
						for (int j = 0; j < strLength; j++) {
							strBuffer[j] = byData[index + j];
						}
						index += strLength;
						// Built with the platform default charset.
						shipGroup.groupName = new String(strBuffer);
						int r = AnalysisUtil.readByte(byData, index);
						index++;
						int g = AnalysisUtil.readByte(byData, index);
						index++;
						int b = AnalysisUtil.readByte(byData, index);
						index++;
						// Black is treated as "no colour": (0,0,0) gives
						// ConstManage.Customer_Color, and (255,0,0) gives Color.rgb(255,0,0).
						if (r == 0 && g == 0 && b == 0) {
							shipGroup.groupColor = ConstManage.Customer_Color;
						} else {
							shipGroup.groupColor = Color.rgb(r, g, b);
						}
						// The raw components are kept even when the default colour replaced them,
						// so black stays visible here as 0,0,0.
						shipGroup.r = r;
						shipGroup.g = g;
						shipGroup.b = b;
						Log.i("groupColor", shipGroup.groupColor + "");
						int shipCount = AnalysisUtil.readUInt16LE(byData, index);
						index += 2;
						List<ShipGroupItem> shipGroupItemList = new ArrayList<ShipGroupItem>();
						// The empty item list is attached and the group is added before the items
						// are read. Items fill that same list in place.
						shipGroup.shipDataList = shipGroupItemList;
						groupList.add(shipGroup);
						for (int k = 0; k < shipCount; k++) {
							ShipGroupItem shipGroupItem = new ShipGroupItem();
							// Each ship entry is an 8-byte id turned into a decimal string, then a
							// 1-byte type, then three length-prefixed strings in the order
							// contant, customShipName, comment.
							shipGroupItem.shipId = String.valueOf(AnalysisUtil.readUInt64LE(byData, index));
							index += 8;
							shipGroupItem.type = AnalysisUtil.readByte(byData, index);
							index++;

							int num = AnalysisUtil.readUInt16LE(byData, index);
							index += 2;
							byte[] bname = new byte[num];
							for (int j = 0; j < num; j++) {
								bname[j] = byData[index + j];
							}
							index += num;
							shipGroupItem.contant = new String(bname);
							num = AnalysisUtil.readUInt16LE(byData, index);
							index += 2;
							byte[] bname1 = new byte[num];
							for (int j = 0; j < num; j++) {
								bname1[j] = byData[index + j];
							}
							index += num;
							shipGroupItem.customShipName = new String(bname1);
							num = AnalysisUtil.readUInt16LE(byData, index);
							index += 2;
							byte[] bname2 = new byte[num];
							for (int j = 0; j < num; j++) {
								bname2[j] = byData[index + j];
							}
							index += num;
							shipGroupItem.comment = new String(bname2);
							shipGroupItemList.add(shipGroupItem);
						}
					}
					// Sent only after every group has been parsed. Any read past the end of byData
					// throws and leads to what 1 instead.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = groupList;
					requestCustomerListHandler.sendMessage(msg);
					return;
				}
				// Reached for any status other than 0 or 5 to 10.
				requestCustomerListHandler.sendEmptyMessage(1);

			} catch (Exception e) {
				requestCustomerListHandler.sendEmptyMessage(1);
				Log.e("获取定制列表",e.toString());
			}
		}
	};
	/**
	 * Fetches the fleet JSON again and reports it. This runnable does not touch groupList.
	 */
	private Runnable requestFleetListRunnable = new Runnable() {
		public void run() {
			try {
				String webUrl = ConstManage.webServerIp + "/MobileHtml5/service.aspx?cmd=GetFleet&sid="
						+ UserService.getInstance().sid;
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(webUrl));
				HttpResponse response = httpClient.execute(request);
				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = in.readLine();
				while (line != null) {
					sb.append(line);
					line = in.readLine();
				}
				// The list is replaced only after the whole body has been read. A failure before
				// this point leaves the previous fleetList in place, while a JSON error partway
				// through leaves it partly filled.
				fleetList = new ArrayList<ShipFleetItem>();
				JSONArray jsonArray = new JSONArray(sb.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					ShipFleetItem item = new ShipFleetItem();
					item.DAplusId = object.getString("ShipId");
					item.shipId = object.getString("MMSI");
					item.DescType = object.getInt("DescType");
					item.DescName = object.getString("DescName");
					item.HasDplus = object.getInt("HasDplus");
					fleetList.add(item);
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = fleetList;
				// obj is the static fleetList itself, so a later fleet or customer-list run
				// replaces the field but does not change this object.
				requestFleetListHandler.sendMessage(msg);
			} catch (Exception e) {
				requestFleetListHandler.sendEmptyMessage(1);
			}
		}
	};
	/**
	 * Posts command 403 to the first server and, if hasOBCPower is true, to the second. Each ship
	 * is decoded into a HashMap keyed by field name.
	 */
	private Runnable requestShipByIdListHandlerRunnable = new Runnable() {
		@Override
		public void run() {
			// Becomes true once a what 0 or what 3 list has been sent. It decides whether a final
			// what 1 is needed.
			boolean hasValue = false;
			try {
				HttpPost httpRequest = new HttpPost(ConstManage.shipServerIP);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("cmd", "403"));
				params.add(new BasicNameValuePair("scode", UserService.sCode + ""));
				params.add(new BasicNameValuePair("enc", "1"));
				// Turns the list's bracketed toString into a comma list. For ["123","456"], "[123,
				// 456]" becomes "123, 456", and an empty list gives "".
				String str = idList.toString();
				str = str.substring(1, str.length() - 1);
				params.add(new BasicNameValuePair("shipid", str));
				Log.i("shipid", str);
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpClient client = new DefaultHttpClient();
				HttpResponse httpResponse = client.execute(httpRequest);
				List<HashMap<String, Object>> shipData = new ArrayList<HashMap<String, Object>>();

				// Any other HTTP status skips parsing and leaves hasValue false.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					StringBuffer sb = new StringBuffer();
					BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
							.getContent()));
					String line = in.readLine();
					while (line != null) {
						sb.append(line);
						line = in.readLine();
					}
					String data = sb.toString();
					byte[] byData = Base64.decode(data, Base64.DEFAULT);
					int index = 0;
					AnalysisUtil.readInt32LE(byData, index);
					index += 4;
					// Here the status is read with the unsigned 2-byte reader, whereas the other
					// runnables use the signed one.
					int status = AnalysisUtil.readUInt16LE(byData, index);
					index += 2;
					// Returns before the second source is tried, even when hasOBCPower is true.
					if (status == 5 || status == 6 || status == 7 || status == 8 || status == 9 || status == 10) {
						requestShipByIdListHandler.sendEmptyMessage(2);
						return;
					} else if (status == 0) {
						// The ship count is a 4-byte value. Records differ in length because of
						// their strings, so the fields must be read in exactly this order.
						int shipCount = AnalysisUtil.readUInt32LE(byData, index);
						index += 4;
						for (int i = 0; i < shipCount; i++) {

							// Each record starts with an 8-byte server time. The static cache is
							// overwritten for every ship, so the last record's value remains.
							long serviceTime = AnalysisUtil.readUInt64LE(byData, index);
							index += 8;
							CacheManager.serviceTime = serviceTime;

							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("shipId", AnalysisUtil.readUInt64LE(byData, index));
							index += 8;
							// Only bit 0 of this flag byte is kept, as "dynamicDplus".
							byte wByte = byData[index];
							index += 1;
							map.put("dynamicDplus", AnalysisUtil.getBit(wByte, 0));

							long lastTime = AnalysisUtil.readUInt64LE(byData, index);
							index += 8;
							map.put("lastTime", lastTime);

							// Latitude and longitude are stored as the raw 4-byte integers, with
							// no scaling.
							int lat = AnalysisUtil.readInt32LE(byData, index);
							index += 4;
							map.put("lat", lat);
							int lng = AnalysisUtil.readInt32LE(byData, index);
							index += 4;
							map.put("lng", lng);

							// Example: 1028 gives 1028 / 514.0 = 2.0. Any raw value of 52576 or
							// more gives -1.
							int uSpeed = AnalysisUtil.readUInt16LE(byData, index);
							index += 2;
							double speed = uSpeed / 514.0;
							if (uSpeed >= 52576)
								speed = -1;
							map.put("speed", speed);
							// Course, heading and rot are hundredths: 9000 becomes 90.0.
							double course = AnalysisUtil.readUInt16LE(byData, index) / 100.0;
							index += 2;
							map.put("course", course);
							double heading = AnalysisUtil.readUInt16LE(byData, index) / 100.0;
							index += 2;
							map.put("heading", heading);
							double rot = AnalysisUtil.readUInt16LE(byData, index) / 100.0;
							index += 2;
							map.put("rot", rot);
							int navStatus = AnalysisUtil.readByte(byData, index);
							index += 1;
							map.put("navStatus", navStatus);

							int mmsi = AnalysisUtil.readUInt32LE(byData, index);
							index += 4;
							map.put("mmsi", mmsi);

							int aisType = AnalysisUtil.readByte(byData, index);
							index += 1;
							map.put("aisType", aisType);
							int shipType = AnalysisUtil.readByte(byData, index);
							index += 1;
							map.put("shipType", shipType);
							// Length, beam, left and trail use integer division by 10, so 1234
							// becomes 123 and the last digit is dropped.
							int length = AnalysisUtil.readUInt16LE(byData, index) / 10;
							index += 2;
							map.put("length", length);
							int beam = AnalysisUtil.readUInt16LE(byData, index) / 10;
							index += 2;
							map.put("beam", beam);
							int left = AnalysisUtil.readUInt16LE(byData, index) / 10;
							index += 2;
							map.put("left", left);
							int trail = AnalysisUtil.readUInt16LE(byData, index) / 10;
							index += 2;
							map.put("trail", trail);

							int imo = AnalysisUtil.readInt32LE(byData, index);
							index += 4;
							// An imo of 0 or Integer.MAX_VALUE is stored as "". The map value for
							// "imo" can therefore be a String or an Integer.
							if (imo == 0 || imo == Integer.MAX_VALUE) {
								map.put("imo", "");
							} else {
								map.put("imo", imo);
							}

							int strLength = AnalysisUtil.readUInt16LE(byData, index);
							index += 2;
							byte[] strBuffer = new byte[strLength];
							for (int j = 0; j < strLength; j++) {
								strBuffer[j] = byData[index + j];
							}
							index += strLength;
							String callsign = new String(strBuffer);
							map.put("callsign", callsign);

							strLength = AnalysisUtil.readUInt16LE(byData, index);
							index += 2;
							byte[] strBuffer1 = new byte[strLength];
							for (int j = 0; j < strLength; j++) {
								strBuffer1[j] = byData[index + j];
							}
							index += strLength;
							String shipName = new String(strBuffer1);
							map.put("shipName", shipName);

							// Thousandths: 8500 becomes 8.5.
							double draught = AnalysisUtil.readUInt16LE(byData, index) / 1000.0;
							index += 2;
							map.put("draught", draught);
							int month = AnalysisUtil.readByte(byData, index);
							index += 1;
							int day = AnalysisUtil.readByte(byData, index);
							index += 1;
							int hour = AnalysisUtil.readByte(byData, index);
							index += 1;
							int minute = AnalysisUtil.readByte(byData, index);
							index += 1;
							String eta = "";
							// Four zero bytes mean no ETA. Otherwise month 3, day 7, hour 9,
							// minute 5 becomes "3.7 09:05", because only hour and minute are
							// zero-padded.
							if (month == 0 && day == 0 && hour == 0 && minute == 0) {
								eta = "";
							} else {
								String sh = hour + "";
								String sm = minute + "";
								if (sh.length() == 1)
									sh = "0" + sh;
								if (sm.length() == 1)
									sm = "0" + sm;
								eta = month + "." + day + " " + sh + ":" + sm;
							}
							map.put("eta", eta);

							strLength = AnalysisUtil.readUInt16LE(byData, index);
							index += 2;
							byte[] strBuffer2 = new byte[strLength];
							for (int j = 0; j < strLength; j++) {
								strBuffer2[j] = byData[index + j];
							}
							index += strLength;
							String dest = new String(strBuffer2);
							map.put("dest", dest);
							// The last byte of each record is read and ignored. The index advance
							// keeps the next record aligned.
							AnalysisUtil.readByte(byData, index);
							index += 1;
							shipData.add(map);

						}
						
						// Sent whenever the status is 0, including a ship count of 0, which gives
						// an empty list.
						Message msg = new Message();
						msg.what = 0;
						msg.obj = shipData;
						requestShipByIdListHandler.sendMessage(msg);
						hasValue = true;
					}
				}
			} catch (Exception e) {
				// The exception is only logged here. Whether a what 1 follows is decided below by
				// hasValue and hasOBCPower.
				Log.e("请求批量船舶", e.toString());
			}
			// When hasOBCPower is false and the first request never got to send what 0, one 1 is
			// sent here, also when the first request threw. With hasOBCPower true, the second
			// server is always asked, even after a first-source success.
			if (!hasOBCPower) {
				if (!hasValue)
					requestShipByIdListHandler.sendEmptyMessage(1);
			} else {
				try {
					// Same command and parameters as the first request, sent to the second host.
					HttpPost httpRequest = new HttpPost(ConstManage.orbcomShipServiceIp);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("cmd", "403"));
					params.add(new BasicNameValuePair("scode", UserService.sCode + ""));
					params.add(new BasicNameValuePair("enc", "1"));
					String str = idList.toString();
					str = str.substring(1, str.length() - 1);
					params.add(new BasicNameValuePair("shipid", str));
					Log.i("shipid", str);
					httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
					HttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = client.execute(httpRequest);
					List<HashMap<String, Object>> shipData = new ArrayList<HashMap<String, Object>>();
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						StringBuffer sb = new StringBuffer();
						BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
								.getContent()));
						String line = in.readLine();
						while (line != null) {
							sb.append(line);
							line = in.readLine();
						}
						String data = sb.toString();
						byte[] byData = Base64.decode(data, Base64.DEFAULT);
						int index = 0;
						AnalysisUtil.readInt32LE(byData, index);
						index += 4;
						int status = AnalysisUtil.readUInt16LE(byData, index);
						index += 2;
						// Only status 0 is parsed here. Statuses 5 to 10 from this server are not
						// turned into what 2.
						if (status == 0) {
							int shipCount = AnalysisUtil.readUInt32LE(byData, index);
							index += 4;
							// The record layout is the same as in the first-source loop. A change
							// to one loop needs the same change in the other.
							for (int i = 0; i < shipCount; i++) {

								long serviceTime = AnalysisUtil.readUInt64LE(byData, index);
								index += 8;
								CacheManager.serviceTime = serviceTime;

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("shipId", AnalysisUtil.readUInt64LE(byData, index));
								index += 8;
								byte wByte = byData[index];
								index += 1;
								map.put("dynamicDplus", AnalysisUtil.getBit(wByte, 0));

								long lastTime = AnalysisUtil.readUInt64LE(byData, index);
								index += 8;
								map.put("lastTime", lastTime);

								int lat = AnalysisUtil.readInt32LE(byData, index);
								index += 4;
								map.put("lat", lat);
								int lng = AnalysisUtil.readInt32LE(byData, index);
								index += 4;
								map.put("lng", lng);

								int uSpeed = AnalysisUtil.readUInt16LE(byData, index);
								index += 2;
								double speed = uSpeed / 514.0;
								if (uSpeed >= 52576)
									speed = -1;
								map.put("speed", speed);
								double course = AnalysisUtil.readUInt16LE(byData, index) / 100.0;
								index += 2;
								map.put("course", course);
								double heading = AnalysisUtil.readUInt16LE(byData, index) / 100.0;
								index += 2;
								map.put("heading", heading);
								double rot = AnalysisUtil.readUInt16LE(byData, index) / 100.0;
								index += 2;
								map.put("rot", rot);
								int navStatus = AnalysisUtil.readByte(byData, index);
								index += 1;
								map.put("navStatus", navStatus);

								int mmsi = AnalysisUtil.readUInt32LE(byData, index);
								index += 4;
								map.put("mmsi", mmsi);

								int aisType = AnalysisUtil.readByte(byData, index);
								index += 1;
								map.put("aisType", aisType);
								int shipType = AnalysisUtil.readByte(byData, index);
								index += 1;
								map.put("shipType", shipType);
								int length = AnalysisUtil.readUInt16LE(byData, index) / 10;
								index += 2;
								map.put("length", length);
								int beam = AnalysisUtil.readUInt16LE(byData, index) / 10;
								index += 2;
								map.put("beam", beam);
								int left = AnalysisUtil.readUInt16LE(byData, index) / 10;
								index += 2;
								map.put("left", left);
								int trail = AnalysisUtil.readUInt16LE(byData, index) / 10;
								index += 2;
								map.put("trail", trail);

								int imo = AnalysisUtil.readInt32LE(byData, index);
								index += 4;
								if (imo == 0 || imo == Integer.MAX_VALUE) {
									map.put("imo", "");
								} else {
									map.put("imo", imo);
								}

								int strLength = AnalysisUtil.readUInt16LE(byData, index);
								index += 2;
								byte[] strBuffer = new byte[strLength];
								for (int j = 0; j < strLength; j++) {
									strBuffer[j] = byData[index + j];
								}
								index += strLength;
								String callsign = new String(strBuffer);
								map.put("callsign", callsign);

								strLength = AnalysisUtil.readUInt16LE(byData, index);
								index += 2;
								byte[] strBuffer1 = new byte[strLength];
								for (int j = 0; j < strLength; j++) {
									strBuffer1[j] = byData[index + j];
								}
								index += strLength;
								String shipName = new String(strBuffer1);
								map.put("shipName", shipName);

								double draught = AnalysisUtil.readUInt16LE(byData, index) / 1000.0;
								index += 2;
								map.put("draught", draught);
								int month = AnalysisUtil.readByte(byData, index);
								index += 1;
								int day = AnalysisUtil.readByte(byData, index);
								index += 1;
								int hour = AnalysisUtil.readByte(byData, index);
								index += 1;
								int minute = AnalysisUtil.readByte(byData, index);
								index += 1;
								String eta = "";
								if (month == 0 && day == 0 && hour == 0 && minute == 0) {
									eta = "";
								} else {
									String sh = hour + "";
									String sm = minute + "";
									if (sh.length() == 1)
										sh = "0" + sh;
									if (sm.length() == 1)
										sm = "0" + sm;
									eta = month + "." + day + " " + sh + ":" + sm;
								}
								map.put("eta", eta);

								strLength = AnalysisUtil.readUInt16LE(byData, index);
								index += 2;
								byte[] strBuffer2 = new byte[strLength];
								for (int j = 0; j < strLength; j++) {
									strBuffer2[j] = byData[index + j];
								}
								index += strLength;
								String dest = new String(strBuffer2);
								map.put("dest", dest);
								AnalysisUtil.readByte(byData, index);
								index += 1;
								shipData.add(map);
								Log.i("船舶i", map.toString());
							}
							Message msg = new Message();
							// Results from the second source go out as what 3, so a caller can
							// tell them apart from the first-source list, which goes out as what
							// 0. With hasOBCPower true, a handler can receive both messages for
							// one request.
							msg.what = 3;
							msg.obj = shipData;
							requestShipByIdListHandler.sendMessage(msg);
							hasValue = true;
						}
					}
					// A failed second source sends 1 only if the first source also gave nothing,
					// whether it answered or threw.
					if (!hasValue)
						requestShipByIdListHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					if (!hasValue)
						requestShipByIdListHandler.sendEmptyMessage(1);
				}

			}
		}
	};
	/**
	 * GET to the URL built by deleteCustom. The reply's 2-byte status becomes the message code.
	 */
	private Runnable deleteCustomRunnable = new Runnable() {
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(deleteCustomUrl));
				HttpResponse response = httpClient.execute(request);
				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = in.readLine();
				while (line != null) {
					sb.append(line);
					line = in.readLine();
				}
				String data = sb.toString();
				byte[] byData = Base64.decode(data, Base64.DEFAULT);
				int index = 0;
				AnalysisUtil.readInt32LE(byData, index);
				index += 4;
				int status = AnalysisUtil.readInt16LE(byData, index);
				index += 2;
				// The status is sent as what itself, so the Handler receives the server's number
				// unchanged.
				deleteCustomHandler.sendEmptyMessage(status);
			} catch (Exception e) {
				Log.e("deleteCustomHandler", e.toString());
				// Code 1 is used for any exception, including a malformed Base64 reply or a reply
				// too short to hold a status.
				deleteCustomHandler.sendEmptyMessage(1);
			}
		}
	};
	/**
	 * Same reply handling as deletion, using the caller's addCustomUrl.
	 */
	private Runnable addCustomRunnable = new Runnable() {
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(addCustomUrl));
				HttpResponse response = httpClient.execute(request);
				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = in.readLine();
				while (line != null) {
					sb.append(line);
					line = in.readLine();
				}
				String data = sb.toString();
				byte[] byData = Base64.decode(data, Base64.DEFAULT);
				int index = 0;
				AnalysisUtil.readInt32LE(byData, index);
				index += 4;
				int status = AnalysisUtil.readInt16LE(byData, index);
				index += 2;
				// Sent as the raw status, with no mapping of statuses 5 to 10 to 2.
				addCustomHandler.sendEmptyMessage(status);
			} catch (Exception e) {
				Log.e("deleteCustomHandler", e.toString());
				addCustomHandler.sendEmptyMessage(1);
			}
		}
	};
	/**
	 * Same reply handling as deletion, using the caller's updateGroupUrl.
	 */
	private Runnable updateGroupRunnable = new Runnable() {
		public void run() {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(updateGroupUrl));
				HttpResponse response = httpClient.execute(request);
				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = in.readLine();
				while (line != null) {
					sb.append(line);
					line = in.readLine();
				}
				String data = sb.toString();
				byte[] byData = Base64.decode(data, Base64.DEFAULT);
				int index = 0;
				AnalysisUtil.readInt32LE(byData, index);
				index += 4;
				int status = AnalysisUtil.readInt16LE(byData, index);
				index += 2;
				updateGroupHandler.sendEmptyMessage(status);
			} catch (Exception e) {
				Log.e("updateGroupHandler", e.toString());
				updateGroupHandler.sendEmptyMessage(1);
			}
		}
	};

	/**
	 * Fetches a ship's track from the first server and, depending on hasOBCPower and the result,
	 * from the second. Points from both are merged and sorted by time.
	 */
	private Runnable requestTrackRunnable = new Runnable() {
		public void run() {
			boolean hasValue = false;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet();
				request.setURI(new URI(ConstManage.shipServerIP + trackUrl));
				HttpResponse response = httpClient.execute(request);
				StringBuffer sb = new StringBuffer();
				BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = in.readLine();
				while (line != null) {
					sb.append(line);
					line = in.readLine();
				}
				String data = sb.toString();
				byte[] byData = Base64.decode(data, Base64.DEFAULT);
				int index = 0;
				// Unlike the other replies, the first 4 bytes are kept as dataLength and used to
				// bound the point loop.
				int dataLength = AnalysisUtil.readInt32LE(byData, index);
				index += 4;
				int status = AnalysisUtil.readInt16LE(byData, index);
				index += 2;

				List<TrackItem> list = new ArrayList<TrackItem>();
				// Returns before the second source is tried, whatever hasOBCPower is.
				if (status == 5 || status == 6 || status == 7 || status == 8 || status == 9 || status == 10) {
					requestTrackHandler.sendEmptyMessage(2);
					return;
				}

				else if (status == 0) {
					hasValue = true;
					// Each point is 21 bytes: 8 time, 1 type, 4 lat, 4 lng, 2 speed, 2 course.
					// Reading continues while index is below dataLength + 5.
					while (index < dataLength + 5) {
						TrackItem item = new TrackItem();

						item.dateTime = AnalysisUtil.readUInt64LE(byData, index);
						index += 8;
						item.dataType = AnalysisUtil.readByte(byData, index);
						index += 1;
						int lat = AnalysisUtil.readInt32LE(byData, index);
						index += 4;
						int lng = AnalysisUtil.readInt32LE(byData, index);
						index += 4;
						// The raw 4-byte integers are passed to GeoPoint as they stand.
						item.setLatLng(new GeoPoint(lat, lng));
						int uSpeed = AnalysisUtil.readUInt16LE(byData, index);
						index += 2;
						double speed = uSpeed / 514.0;
						if (uSpeed >= 52576)
							speed = -1;
						item.speed = speed;
						double course = AnalysisUtil.readUInt16LE(byData, index) / 100.0;
						index += 2;
						item.course = course;
						list.add(item);
					}
					// Without hasOBCPower, a non-empty first-source track is sent at once and the
					// second source is never asked. An empty status-0 track falls through to the
					// second request anyway, and hasValue is already true, so the caller still
					// gets what 0 with the merged list.
					if (!hasOBCPower) {
						if (list.size() > 0) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = list;
							requestTrackHandler.sendMessage(msg);
							return;
						}
						hasValue = true;
					}
				}
				// Second source: the orbcom track service
				request.setURI(new URI(ConstManage.orbcomShipServiceIp + trackUrl));
				// The first request's client and request objects are reused. This line is also
				// reached when the first status was not 0 or 5 to 10, with hasValue still false.
				response = httpClient.execute(request);
				sb = new StringBuffer();
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				line = in.readLine();
				while (line != null) {
					sb.append(line);
					line = in.readLine();
				}
				data = sb.toString();
				byData = Base64.decode(data, Base64.DEFAULT);
				index = 0;
				dataLength = AnalysisUtil.readInt32LE(byData, index);
				index += 4;
				status = AnalysisUtil.readInt16LE(byData, index);
				index += 2;
				// Only status 0 adds points. Other statuses leave the list as the first source
				// left it.
				if (status == 0) {
					hasValue = true;
					while (index < dataLength + 5) {
						TrackItem item = new TrackItem();

						item.dateTime = AnalysisUtil.readUInt64LE(byData, index);
						index += 8;
						// The type byte is skipped, and every point from this source is tagged
						// with dataType 2.
						AnalysisUtil.readByte(byData, index);
						index += 1;
						item.dataType = 2;
						int lat = AnalysisUtil.readInt32LE(byData, index);
						index += 4;
						int lng = AnalysisUtil.readInt32LE(byData, index);
						index += 4;
						item.setLatLng(new GeoPoint(lat, lng));
						int uSpeed = AnalysisUtil.readUInt16LE(byData, index);
						index += 2;
						double speed = uSpeed / 514.0;
						if (uSpeed >= 52576)
							speed = -1;
						item.speed = speed;
						double course = AnalysisUtil.readUInt16LE(byData, index) / 100.0;
						index += 2;
						item.course = course;
						list.add(item);
					}
				}
				// Sorts the merged points by ascending time. It compares the longs directly
				// instead of subtracting them, so large differences cannot overflow an int result.
				Collections.sort(list, new Comparator<TrackItem>() {

					@Override
					public int compare(TrackItem lhs, TrackItem rhs) {
						return lhs.dateTime < rhs.dateTime ? -1 : (lhs.dateTime > rhs.dateTime ? 1 : 0);
					}
				});
				// True if either source returned status 0, so an empty list can still be sent as
				// what 0.
				if (hasValue) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = list;
					requestTrackHandler.sendMessage(msg);
				} else
					requestTrackHandler.sendEmptyMessage(1);
			} catch (Exception e) {
				Log.e("requestTrackHandler", e.toString());
				// An exception at any stage, including the second request, sends only what 1.
				// Points already read from the first source are not delivered.
				requestTrackHandler.sendEmptyMessage(1);
			}
		}
	};
}
